package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Switches to the channel list of a (profile, category) pair; no category gives an empty list. */
internal class ChannelListSwitch(private val model: LiveTvViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<List<ChannelEntity>>,
        value: Pair<Long, String?>,
    ) {
        val (profileId, categoryKey) = value
        // A null category never queries the DAO; it emits one empty list and completes.
        val flow: Flow<List<ChannelEntity>> = if (categoryKey == null) {
            flowOf(emptyList())
        } else {
            model.contentDao.observeChannels(profileId, categoryKey)
        }
        // Keeps forwarding lists until the chosen flow completes or this collection is cancelled.
        collector.emitAll(flow)
    }
}
