package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Switches to the guide data of the current query; a closed or incomplete query gives empty data. */
internal class GuideDataSwitch(private val model: LiveTvViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<GuideData>,
        value: GuideQuery,
    ) {
        val query = value
        // A windowStartMs of 0 counts as unset, so no lookup runs.
        val flow: Flow<GuideData> = if (!query.open || query.categoryKey == null || query.windowStartMs == 0L) {
            flowOf(GuideData(emptyList(), 0L, 0L))
        } else {
            model.contentDao
                .observeChannels(query.profileId, query.categoryKey)
                .map { channels ->
                    val tvgIds = channels.mapNotNull { it.epgChannelId }
                    // Truncates to a whole minute, e.g. 125_000 becomes 120_000.
                    val startMillis = query.windowStartMs / 60000 * 60000
                    // The 1000L makes the product a Long, so the multiplication is done in Long.
                    val endMillis = startMillis + GRID_HOURS * 3600 * 1000L
                    GuideData(
                        channels,
                        startMillis,
                        endMillis,
                        EpgTiming.indexByChannel(
                            model.epgLookup.programsForChannels(tvgIds, startMillis, endMillis),
                        ),
                    )
                }
        }
        collector.emitAll(flow)
    }
}
