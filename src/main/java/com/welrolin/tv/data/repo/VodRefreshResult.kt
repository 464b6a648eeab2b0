package com.welrolin.tv.data.repo

/** Outcome of a VOD refresh. */
sealed interface VodRefreshResult {
    data class Success(val movieCount: Int, val seriesCount: Int) : VodRefreshResult
    /**
     * Holds only text; no exception or partial counts are carried.
     */
    data class Failure(val message: String) : VodRefreshResult
}
