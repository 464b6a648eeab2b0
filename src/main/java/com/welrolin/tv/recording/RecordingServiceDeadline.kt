package com.welrolin.tv.recording

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Arms the scheduled-end backstop for one capture.
 *
 * After [deadlineMs] it requests a graceful stop of the active recording if [job] is still
 * running, and cancels [job] if it has not finished within 15 seconds of that request.
 */
internal suspend fun RecordingService.enforceDeadline(deadlineMs: Long, job: Job) {
    // A capture that already ended on its own needs no stop request.
    delay(deadlineMs)
    if (!job.isActive) {
        return
    }
    // Ask for a graceful stop first; the job is only force cancelled below if it does not
    // finish in time.
    activeRecordingId?.let { coordinator.requestStop(it) }

    // join() returns Unit, so a non-null result means the job finished within the 15-second grace
    // period.
    val finishedInTime = withTimeoutOrNull(RecordingService.DEADLINE_GRACE_MS) {
        job.join()
    } != null
    if (!finishedInTime) {
        job.cancel()
    }
}
