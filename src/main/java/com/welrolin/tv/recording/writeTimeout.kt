package com.welrolin.tv.recording

/**
 * Adds the segment's elapsed time to the foreground-service usage and, when [timedOutId] is
 * non-null, marks that recording INTERRUPTED with the daily-limit reason, keeping its target,
 * size and duration.
 */
internal suspend fun RecordingService.writeTimeout(
    elapsedMs: Long,
    timedOutId: Long?,
) {
    // Usage is added even when nothing timed out; zero or negative durations are skipped.
    if (elapsedMs > 0L) appPrefs.addFgsUsageMs(elapsedMs)
    if (timedOutId == null) return
    // If the row no longer exists, nothing is written; only status, time and reason change.
    recordingDao.recordingById(timedOutId)?.let { current ->
        recordingDao.updateRecording(
            current.id,
            "INTERRUPTED",
            current.target,
            current.bytesWritten,
            current.durationMs,
            System.currentTimeMillis(),
            "Recording stopped by the system's 6-hour daily limit — the partial file is kept",
        )
    }
}
