/*
 * Models the add-profile form's states: editing, saving in progress, or an error message.
 */
package com.welrolin.tv.ui.screens.onboarding

sealed interface AddProfileUiState {
    data object Editing : AddProfileUiState
    data object Working : AddProfileUiState
    data class Error(val message: String) : AddProfileUiState
}
