package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ContinueRailItem(
    index: Int,
    items: List<ContinueItem>,
    onNavigateRoute: (String) -> Unit,
    onToggleFavorite: (ContinueItem) -> Unit
) {
    // The index must lie within items, or the lookup throws.
    val item = items[index]
    // Callbacks are kept across recompositions as long as the entry's identity stays the same.
    val onOpen = remember(item.navRoute) { { onNavigateRoute(item.navRoute) } }
    // Rebuilt only when kind or itemKey changes; that pair is treated as the entry's identity.
    val onLongClick = remember(item.kind, item.itemKey) { { onToggleFavorite(item) } }
    ContinueCard(
        item = item,
        onClick = onOpen,
        onLongClick = onLongClick
    )
}
