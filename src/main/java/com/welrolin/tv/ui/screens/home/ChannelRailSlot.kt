/*
 * Runs the given composable content directly, adding no layout or modifiers.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ChannelRailSlot(content: @Composable () -> Unit) {
    content()
}
