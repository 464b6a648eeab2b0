package com.welrolin.tv.recording

/**
 * Waits until the in-flight capture job, if any, has finished.
 */
internal suspend fun RecordingService.awaitCaptureJob() {
    // Returns at once when no job exists; join returns even if the job failed or was cancelled.
    captureJob?.join()
}
