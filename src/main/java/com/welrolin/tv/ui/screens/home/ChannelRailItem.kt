/*
 * Renders the channel at the given index as a ChannelCard; a click passes its id to onPlayChannel,
 * a long click passes the channel to onToggleFavorite.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welrolin.tv.data.db.ChannelEntity

@Composable
internal fun LazyItemScope.ChannelRailItem(
    index: Int,
    items: List<ChannelEntity>,
    onPlayChannel: (Long) -> Unit,
    onToggleFavorite: (ChannelEntity) -> Unit
) {
    val channel = items[index]
    ChannelCard(
        channel = channel,
        onClick = { onPlayChannel(channel.id) },
        onLongClick = { onToggleFavorite(channel) }
    )
}
