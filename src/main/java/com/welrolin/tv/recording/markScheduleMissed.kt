package com.welrolin.tv.recording

/**
 * Marks [scheduleId] MISSED because its recording window had already closed.
 */
internal suspend fun RecordingService.markScheduleMissed(scheduleId: Long) {
    // The status is a raw string literal, so any comparison against it must use this exact
    // spelling.
    recordingDao.setStatus(
        scheduleId,
        "MISSED",
        "Missed — the recording window had already closed",
    )
}
