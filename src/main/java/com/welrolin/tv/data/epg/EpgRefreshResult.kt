/*
 * Outcome of an EPG refresh: success with programme, skipped and dropped counts, a bare skip, or
 * failure with a message.
 */
package com.welrolin.tv.data.epg

/** Result of an EPG feed refresh. */
sealed interface EpgRefreshResult {
    data class Success(
        val programmeCount: Int,
        val skippedCount: Int = 0,
        val derivationDroppedCount: Int = 0,
    ) : EpgRefreshResult

    data object Skipped : EpgRefreshResult

    data class Failure(val message: String) : EpgRefreshResult
}
