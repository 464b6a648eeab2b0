/*
 * Draws one category row of a lazy list as a TV ListItem. The row's category is looked up by index
 * and marked selected when its key equals the guide's category state. Clicking the row asks the
 * view model to select that category.
 */
package com.welrolin.tv.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.CategoryEntity

internal class CategoryItemContent(
    private val items: List<CategoryEntity>,
    private val vm: LiveTvViewModel,
    private val firstItemFocus: FocusRequester,
    private val guideCategoryKeyDelegate: State<*>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val cat = items[i]
        // The state is read here, so a change of the selected key recomposes every visible row;
        // its value is untyped, so the match uses equals.
        val selected = cat.key == guideCategoryKeyDelegate.value
        // Only index 0 attaches firstItemFocus, so requesting that focus always lands on the first
        // category.
        ListItem(
            selected = selected,
            onClick = { vm.guideSelectCategory(cat.key) },
            headlineContent = {
                Text(
                    text = cat.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            modifier = if (i == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
        )
    }
}
