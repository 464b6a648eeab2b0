package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.CategoryEntity

class CategoryItemContent(
    private val items: kotlin.collections.List<Any>,
    private val viewModel: SettingsViewModel,
    private val sportsIncludes: State<Set<String>>,
    private val sportsExcludes: State<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The item at i must be a CategoryEntity, or this cast throws ClassCastException.
        val cat = items[i] as CategoryEntity
        // The toggle handler is remembered per viewModel and category, so a different entity at
        // this position gets a fresh handler.
        ListItem(
            selected = false,
            onClick =
                remember(viewModel, cat) {
                    { viewModel.toggleCategoryVisibility(cat) }
                },
            headlineContent = { CategoryHeadline(cat) },
            supportingContent = { Text("Include or exclude from Sports") },
            trailingContent = { CategorySupporting(cat, sportsIncludes, sportsExcludes) },
        )
    }
}
