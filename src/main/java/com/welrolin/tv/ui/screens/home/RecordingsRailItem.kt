/*
 * Wraps a plain composable as a lazy-list item lambda that ignores its scope.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun recordingsRailItem(
    content: @Composable () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    content()
}
