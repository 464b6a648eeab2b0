package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.CategoryEntity

class CategoryItemContent(
    private val items: List<Any>,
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
        // The cycle handler is remembered per viewModel and category, so a different entity at
        // this position gets a fresh handler.
        ListItem(
            selected = false,
            onClick =
                remember(viewModel, cat) {
                    { viewModel.cycleSportsOverride(cat.key) }
                },
            headlineContent = { CategoryHeadline(cat) },
            supportingContent = { Text("Include or exclude from Sports") },
            trailingContent = { CategoryTrailing(cat, sportsIncludes, sportsExcludes) },
        )
    }
}

@Composable
internal fun CategoryHeadline(cat: CategoryEntity) {
    Text(cat.name)
}

/** The category's override: forced on, forced off, or auto (the keywords decide). */
@Composable
internal fun CategoryTrailing(
    cat: CategoryEntity,
    includes: State<Set<String>>,
    excludes: State<Set<String>>,
) {
    Text(
        when (cat.key) {
            in includes.value -> "Forced on"
            in excludes.value -> "Forced off"
            else -> "Auto"
        },
    )
}
