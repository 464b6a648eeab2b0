package com.welrolin.tv.data.recording

/**
 * Marks the schedule DONE and cancels its alarm, but only while it is RUNNING;
 * any other status is left untouched.
 */
suspend fun RecordingRepository.finishRunningSchedule(scheduleId: Long) {
    // An unknown id is a no-op.
    val current = recordingDao.scheduleById(scheduleId) ?: return
    // A schedule that is not RUNNING is never overwritten with DONE.
    if (current.status == "RUNNING") {
        recordingDao.setStatus(scheduleId, "DONE", null)
        scheduler.cancel(current)
    }
}
