/*
 * Loops until the scope is cancelled, writing the latest in-memory progress into the row with
 * status RECORDING after each interval; target is read on every write, so a changed target reaches
 * the row.
 */
package com.welrolin.tv.data.recording

import com.welrolin.tv.data.db.RecordingEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref

/** Periodically copies the live progress into the recording row. */
internal suspend fun RecordingRepository.tickProgress(
    scope: CoroutineScope,
    row: RecordingEntity,
    target: Ref.ObjectRef<String>,
) {
    while (scope.isActive) {
        delay(dbProgressIntervalMs)
        val progress = _activeProgress.value
        // When no progress has been published yet, the write is skipped and the row keeps its
        // earlier values.
        if (progress != null) {
            recordingDao.updateRecording(
                row.id,
                "RECORDING",
                target.element,
                progress.bytesWritten,
                progress.elapsedMs,
                null,
                null,
            )
        }
    }
}
