package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card

/**
 * Reads categoryCards.value inside the item body, so the rail recomposes when the card list
 * changes, not when this lambda is built.
 */
internal fun categoryRailItem(
    categoryCards: State<List<CategoryCard>>,
    onOpenLiveTv: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Column {
        RailTitle("Categories")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Keys must be unique within the list, since LazyRow rejects duplicates; every card
            // opens live TV whatever its category.
            items(categoryCards.value, key = { it.key }) { c ->
                Card(
                    onClick = onOpenLiveTv,
                    modifier = Modifier.width(200.dp),
                ) {
                    categoryCardContent(c)
                }
            }
        }
    }
}
