package com.welrolin.tv.data.recording

/**
 * The channel between the engine and its caller: a stop check and a
 * progress callback.
 */
class CaptureControl(
    /** Tells the engine whether a stop was requested. */
    val isStopRequested: () -> Boolean,
    /** Receives the running total of bytes written. */
    val onProgress: (bytesWritten: Long) -> Unit,
)
