/*
 * A cold flow: each collect runs the upstream channel lists through a fresh GuideDataCollector
 * bound to this query.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GuideDataFlow(
    private val upstream: Flow<List<ChannelEntity>>,
    private val query: GuideQuery,
    private val viewModel: LiveTvViewModel,
) : Flow<GuideData> {
    override suspend fun collect(collector: FlowCollector<GuideData>) {
        upstream.collect(GuideDataCollector(collector, query, viewModel))
    }
}
