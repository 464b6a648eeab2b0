package com.welrolin.tv.recording

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs the capture block and tears the capture down however it ends. Ordinary exceptions are
 * swallowed; cancellation and other throwables are rethrown after teardown.
 */
internal suspend fun RecordingService.runCaptureJob(block: suspend () -> CaptureOutcome) {
    try {
        block()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
    } finally {
        finishCapture()
    }
}

private suspend fun RecordingService.finishCapture() {
    // Snapshot these before the fields below are cleared, so elapsed time and start id describe
    // this capture.
    val elapsedMs = System.currentTimeMillis() - captureStartedAtMs
    val alreadyStopping = stoppedBySystem
    val stopStartId = captureStartId
    tickerJob?.cancel()
    captureJob = null
    activeRecordingId = null
    activeScheduleId = null
    activeScheduledEndMs = null
    releaseLocks()
    // Skipped when the system already stopped the service.
    if (!alreadyStopping) {
        // This may run inside a cancelled coroutine; without NonCancellable the suspending prefs
        // write and stop would throw instead of running.
        withContext(NonCancellable) {
            withContext(Dispatchers.IO) {
                appPrefs.addFgsUsageMs(elapsedMs)
            }
            // Don't stop the service while a handoff is in progress.
            if (!handoffInProgress) {
                stopCleanly(stopStartId)
            }
        }
    }
}
