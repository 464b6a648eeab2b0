package com.welrolin.tv.recording

/** Marks [recordingId] as refused by the concurrency limit. */
internal suspend fun RecordingService.refuseRecordingByConcurrency(recordingId: Long) {
    // The refusal time is wall-clock time, so it moves with device clock changes.
    RecordingService.markRefusedByConcurrency(recordingDao, recordingId, System.currentTimeMillis())
}
