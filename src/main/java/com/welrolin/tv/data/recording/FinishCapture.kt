package com.welrolin.tv.data.recording

import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.repo.PipelineError
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

/** Stops the progress ticker and clears the active-capture state for [row]. */
internal suspend fun RecordingRepository.finishCapture(ticker: Job, row: RecordingEntity): RecordingRepository.RequestedDuration? {
    // Join, not just cancel: a tick still in flight would rewrite the row as RECORDING after the
    // INTERRUPTED update below.
    ticker.cancelAndJoin()
    // A row still RECORDING once the capture has returned was cut off;
    // mark it INTERRUPTED and keep the partial file.
    val final = recordingDao.recordingById(row.id)
    if (final != null && final.status == "RECORDING") {
        val detail = "Recording ended unexpectedly — the partial file is kept"
        recordingDao.updateRecording(row.id, "INTERRUPTED", final.target,
            final.bytesWritten, final.durationMs, System.currentTimeMillis(), detail)
        _lastRecordingError.value = PipelineError(row.profileId, detail)
    }
    // Clears only if this row is still the active one, so a newer capture's state is kept.
    _activeRecordingId.compareAndSet(row.id, null)
    if (_activeProgress.value?.recordingId == row.id) _activeProgress.value = null
    if (stopRequestedForId == row.id) stopRequestedForId = null
    return requestedDurations.remove(row.id)
}
