/*
 * Renders one channel row of a lazy list for a fixed tile: it shows the channel's number and name,
 * and a click assigns the channel to that tile through the view model.
 */
package com.welrolin.tv.ui.screens.multiscreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.tv.material3.ListItem

import com.welrolin.tv.data.db.ChannelEntity

class ChannelItemContent(
    private val items: List<Any>,
    private val vm: MultiScreenViewModel,
    private val tileIndex: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This throws a ClassCastException if the item at this index is not a ChannelEntity.
        val channel = items[index] as ChannelEntity
        ListItem(
            selected = false,
            // The click action is remembered per channel id.
            onClick = remember(channel.id) { ChannelAssignAction(vm, tileIndex, channel)::assign },
            headlineContent = { ChannelLabelText(channel)() },
        )
    }
}
