package com.welrolin.tv.recording

internal fun RecordingService.handleStop(
    requestedId: Long?,
    startId: Int,
) {
    // Stop the recording named by the request when its id is known, else the one currently
    // capturing.
    val targetId = requestedId ?: activeRecordingId

    // A target without an active job, or an active job without a target, goes to stopIfIdle.
    if (targetId != null && captureJob?.isActive == true) {
        // Already capturing: remember the highest startId so the service is torn down after this
        // command, then ask the coordinator to stop the target recording.
        if (startId > captureStartId) captureStartId = startId
        coordinator.requestStop(targetId)
    } else {
        // Nothing currently capturing: stop the service if it is idle.
        stopIfIdle(startId)
    }
}
