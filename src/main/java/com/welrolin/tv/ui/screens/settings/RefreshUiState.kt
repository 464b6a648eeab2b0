/*
 * Three refresh states for the settings screen; only Done carries a message string.
 */
package com.welrolin.tv.ui.screens.settings

sealed interface RefreshUiState {
    data object Idle : RefreshUiState
    data object Working : RefreshUiState
    data class Done(val message: String) : RefreshUiState
}
