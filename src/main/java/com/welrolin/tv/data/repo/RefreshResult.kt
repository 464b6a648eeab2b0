/*
 * Outcome of a refresh: a channel count on success, or an error message.
 */
package com.welrolin.tv.data.repo

sealed interface RefreshResult {
    data class Success(val channelCount: Int) : RefreshResult
    data class Failure(val message: String) : RefreshResult
}
