package com.welrolin.tv.recording

import com.welrolin.tv.data.db.RecordingEntity

/** Loads the [RecordingEntity] row for [recordingId]. */
internal suspend fun RecordingService.loadRecordingRow(recordingId: Long): RecordingEntity? =
    recordingDao.recordingById(recordingId)
