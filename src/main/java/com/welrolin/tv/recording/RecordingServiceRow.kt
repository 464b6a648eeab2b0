package com.welrolin.tv.recording

import com.welrolin.tv.data.db.RecordingEntity

/**
 * Loads the recording row shown by the notification ticker.
 */
internal suspend fun RecordingService.loadRecording(id: Long): RecordingEntity? =
    recordingDao.recordingById(id)
