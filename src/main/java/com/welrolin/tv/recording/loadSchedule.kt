package com.welrolin.tv.recording

import com.welrolin.tv.data.db.ScheduledRecordingEntity

/** Loads the schedule row for [scheduleId]. */
internal suspend fun RecordingService.loadSchedule(scheduleId: Long): ScheduledRecordingEntity? =
    recordingDao.scheduleById(scheduleId)
