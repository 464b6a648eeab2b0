package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.FlowCollector

// Reloads the banner EPG of the current channel on every emitted value.
internal class ChannelBannerRefresher(
    private val viewModel: LiveTvViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The emitted value itself is ignored; with no current channel nothing loads.
        viewModel._currentChannel.value?.let(viewModel::loadBannerEpg)
    }
}
