package com.welrolin.tv.data.recording

/**
 * Sealed, so a when over Started and Rejected needs no else branch.
 */
sealed interface RecordResult {
    /** Recording accepted, possibly with a warning. */
    data class Started(val recordingId: Long, val warning: String? = null) : RecordResult

    /** Recording rejected, with the reason in [message]. */
    data class Rejected(val message: String) : RecordResult
}
