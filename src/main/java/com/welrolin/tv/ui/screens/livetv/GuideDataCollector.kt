/*
 * Turns each channel list into one GuideData: a single EPG lookup covers the distinct tvgIds over
 * the query's window, then each channel is paired with its programmes and the snapshot is emitted
 * downstream.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector

internal class GuideDataCollector(
    private val collector: FlowCollector<GuideData>,
    private val query: GuideQuery,
    private val viewModel: LiveTvViewModel,
) : FlowCollector<List<ChannelEntity>> {
    override suspend fun emit(value: List<ChannelEntity>) {
        // The guide window spans two hours from its start.
        val windowEndMs = query.windowStartMs + 2 * 3_600_000L
        // Channels without a tvgId are left out, and repeated ids are queried once.
        val tvgIds = value.mapNotNull { it.tvgId }.distinct()
        // With windowStartMs 0, windowEndMs is 7_200_000.
        val allEpg = viewModel.epgLookup.window(query.profileId, tvgIds, query.windowStartMs, windowEndMs)
        // A channel with no tvgId, or whose tvgId is absent from allEpg, gets an empty programme
        // list.
        val rows = value.map { channel ->
            GuideRow(
                channel = channel,
                programmes = channel.tvgId?.let(allEpg::get).orEmpty(),
            )
        }
        collector.emit(
            GuideData(
                rows = rows,
                windowStartMs = query.windowStartMs,
                windowEndMs = windowEndMs,
                epgLastRefreshedAt = query.epgLastRefreshedAt,
            ),
        )
    }
}
