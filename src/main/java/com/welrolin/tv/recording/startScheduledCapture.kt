package com.welrolin.tv.recording

/** Starts capture for a due [scheduleId], remembering the created recording as the active one. */
internal suspend fun RecordingService.startScheduledCapture(scheduleId: Long): CaptureOutcome =
    coordinator.startScheduled(scheduleId) { activeRecordingId = it }
