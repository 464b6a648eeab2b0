/*
 * Holds what one tile of the multiscreen view shows: a player lease, a channel and a pause flag.
 */
package com.welrolin.tv.ui.screens.multiscreen

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.player.PlayerManager

data class TileState(
    val lease: PlayerManager.PlayerLease? = null,
    val channel: ChannelEntity? = null,
    val paused: Boolean = false,
)
