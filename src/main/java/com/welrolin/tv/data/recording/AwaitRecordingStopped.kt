package com.welrolin.tv.data.recording

import com.welrolin.tv.data.db.RecordingEntity
import kotlinx.coroutines.delay

/** Suspends until [active] is no longer the active recording. */
suspend fun RecordingRepository.awaitRecordingStopped(active: RecordingEntity) {
    // Polls every 50 ms, and never returns while this id stays active.
    while (_activeRecordingId.value == active.id) delay(50)
}
