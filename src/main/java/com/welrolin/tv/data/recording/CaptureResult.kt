package com.welrolin.tv.data.recording

/**
 * Completed and Interrupted both name a target and a byte count. Rejected carries only a reason.
 */
sealed interface CaptureResult {
    /** The capture ended normally after writing [bytesWritten] bytes to [target]. */
    data class Completed(val target: String, val bytesWritten: Long) : CaptureResult

    /** The capture stopped early for [reason]; [bytesWritten] bytes were
     * written to [target]. */
    data class Interrupted(
        val target: String,
        val bytesWritten: Long,
        val reason: String,
    ) : CaptureResult

    /** The capture was refused for [reason]. */
    data class Rejected(val reason: String) : CaptureResult
}
