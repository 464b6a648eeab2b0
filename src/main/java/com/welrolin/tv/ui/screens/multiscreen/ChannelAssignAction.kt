/*
 * Binds a tile index and a channel together, so one no-argument call assigns that channel to that
 * tile through the view model.
 */
package com.welrolin.tv.ui.screens.multiscreen

import com.welrolin.tv.data.db.ChannelEntity

internal class ChannelAssignAction(
    private val vm: MultiScreenViewModel,
    private val tileIndex: Int,
    private val channel: ChannelEntity,
) {
    fun assign() {
        vm.assignChannel(tileIndex, channel)
    }
}
