package com.welrolin.tv.recording

import kotlinx.coroutines.Job

/**
 * Waits until the [writer] job has completed.
 */
internal suspend fun RecordingService.awaitWriter(writer: Job) {
    // Returns whether the writer completed normally, failed or was cancelled.
    writer.join()
}
