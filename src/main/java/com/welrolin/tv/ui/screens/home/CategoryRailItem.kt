/*
 * Builds the home screen's category rail as a lazy-list item: a titled horizontal row of 200dp
 * cards, one per CategoryCard. categoryRailItem reads the State's value inside the returned
 * lambda, so the row follows changes to the list, and categoryCardContent draws each card's body.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Card
import androidx.tv.material3.Text

internal fun categoryRailItem(
    categoryCards: State<List<CategoryCard>>,
    onOpenLiveTv: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Column {
        RailTitle("Categories")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Cards are keyed by key, which must be unique because LazyRow rejects duplicate keys;
            // every card calls the same onOpenLiveTv, which is not told the category.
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

/** A category card's body: the category's name and how many channels it holds. */
@Composable
internal fun categoryCardContent(c: CategoryCard) {
    Column(
        modifier = Modifier.fillMaxWidth().height(96.dp).padding(12.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(text = c.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Only a count of exactly 1 is singular, so 0 reads "0 channels".
        Text(text = if (c.channelCount == 1) "1 channel" else "${c.channelCount} channels", maxLines = 1)
    }
}
