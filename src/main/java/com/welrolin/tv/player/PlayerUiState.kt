/*
 * A sealed set of player screen states, so a when over them can cover every case.
 */
package com.welrolin.tv.player

/** The UI-level state of the player. */
sealed interface PlayerUiState {
    data object Idle : PlayerUiState

    data object Buffering : PlayerUiState

    data object Playing : PlayerUiState

    data object Finished : PlayerUiState

    data class Retrying(val attempt: Int) : PlayerUiState

    /**
     * Unless the caller says otherwise, an error is retryable and has no code.
     */
    data class Error(
        val message: String,
        val retryable: Boolean = true,
        val errorCode: Int? = null,
    ) : PlayerUiState
}
