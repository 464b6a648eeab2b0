package com.welrolin.tv.recording

/**
 * Seam separating who decides to record or stop from how a capture actually runs.
 */
interface RecordingCoordinator {
    /**
     * Unlike requestStop, both start calls suspend and return a CaptureOutcome.
     */
    suspend fun startScheduled(
        scheduleId: Long,
        onRecordingCreated: (Long) -> Unit,
    ): CaptureOutcome

    suspend fun startExisting(recordingId: Long): CaptureOutcome

    /** Asks capture to stop. */
    fun requestStop(recordingId: Long)
}
