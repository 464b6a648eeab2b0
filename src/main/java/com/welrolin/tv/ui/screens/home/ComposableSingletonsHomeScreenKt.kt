/*
 * Holds fixed Home screen text as composable lambdas: an empty-state message for lazy list items,
 * and two padded link labels for column content. Because they are fields of an object, each lambda
 * is created once and the same instance is reused by every caller.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

internal object ComposableSingletonsHomeScreenKt {
  // Empty-state message shown when there is nothing to list.
  internal val emptyMessage: @Composable LazyItemScope.() -> Unit = {
    Text(text = "No content yet — add or refresh your playlist in Settings.")
  }

  /**
   * These labels carry no click handling themselves; any navigation must come from the surrounding
   * caller.
   */
  internal val allRecordingsLink: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "All recordings →",
        modifier = Modifier.padding(24.dp),
    )
  }

  internal val seeAllLink: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "See all →",
        modifier = Modifier.padding(24.dp),
    )
  }
}
