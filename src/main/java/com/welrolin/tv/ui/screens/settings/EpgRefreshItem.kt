/*
 * Builds the "Refresh EPG" settings row. Clicking it asks the view model to refresh now. Its
 * subtitle follows the refresh state that was passed in when the row was created.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text

/**
 * "Refresh EPG" row. Reads the epgRefreshState and, while idle, surfaces the
 * last EPG failure via lastEpgError.
 */
internal class EpgRefreshItem(
    private val viewModel: SettingsViewModel,
    private val epgRefreshState: RefreshUiState,
    private val lastEpgError: State<String?>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // Remembering per viewModel keeps the same click lambda across recompositions.
        ListItem(
            selected = false,
            onClick = remember(viewModel) { { viewModel.refreshEpgNow() } },
            headlineContent = { Text("Refresh EPG") },
            supportingContent = {
                Text(when (val s = epgRefreshState) {
                    is RefreshUiState.Working -> "Refreshing EPG…"
                    is RefreshUiState.Done -> s.message
                    // When idle, a non-null lastEpgError such as "timeout" shows as "Last EPG
                    // refresh failed: timeout"; a null error falls back to the hint.
                    RefreshUiState.Idle -> lastEpgError.value
                        ?.let { "Last EPG refresh failed: $it" }
                        ?: "Re-fetch the programme guide for the active profile"
                })
            },
        )
    }
}
