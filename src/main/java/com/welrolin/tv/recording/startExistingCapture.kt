package com.welrolin.tv.recording

/** Starts capture for the existing recording row [recordingId]. */
internal suspend fun RecordingService.startExistingCapture(recordingId: Long): CaptureOutcome =
    coordinator.startExisting(recordingId)
