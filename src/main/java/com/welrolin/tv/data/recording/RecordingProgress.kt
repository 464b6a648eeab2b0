/*
 * Snapshot pairing a recording's id with bytes written and elapsed milliseconds.
 */
package com.welrolin.tv.data.recording

data class RecordingProgress(
    val recordingId: Long,
    val bytesWritten: Long,
    val elapsedMs: Long
)
