package com.welrolin.tv.ui.screens.multiscreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.material3.ListItem

import com.welrolin.tv.data.db.CategoryEntity

// A category row is marked selected when its key matches the picker's selected key.
class IndexedCategoryItem(
    private val items: List<Any>,
    private val vm: MultiScreenViewModel,
    private val firstItemFocus: FocusRequester,
    private val selectedKeyDelegate: State<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This cast throws if the list holds anything other than CategoryEntity.
        val category = items[index] as CategoryEntity
        // Reading the State here makes the row recompose when the selected key changes.
        val selected = category.key == selectedKeyDelegate.value
        // The click handler is remembered per vm and category, so recomposition reuses it instead
        // of building a new action.
        ListItem(
            selected = selected,
            onClick = remember(vm, category) { CategoryPickAction(vm, category)::select },
            headlineContent = { CategoryNameText(category)() },
            // Only the first row carries the picker's initial focus requester.
            modifier = if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
        )
    }
}
