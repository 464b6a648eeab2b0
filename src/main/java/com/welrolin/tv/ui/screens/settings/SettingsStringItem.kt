/*
 * Renders one keyword row from an untyped item list and hands long-presses to the view model.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Renders one sports keyword; a click does nothing, and only a long-press removes it.
 */
class SettingsStringItem(private val items: List<*>, private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        itemScope.run {
            // Every entry reached here must be a String, or the cast throws.
            val keyword = items[index] as String
            // The long-press passes the keyword text, not its index, to removeSportsKeyword.
            ListItem(
                selected = false, onClick = { },
                onLongClick = { viewModel.removeSportsKeyword(keyword) },
                headlineContent = { Text(keyword, style = MaterialTheme.typography.bodyLarge) },
                supportingContent = {
                    Text("Long-press to remove", style = MaterialTheme.typography.labelSmall)
                },
                trailingContent = null
            )
        }
    }
}
