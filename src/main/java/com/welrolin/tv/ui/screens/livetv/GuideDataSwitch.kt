package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Switches to the guide data of the current query; a closed or incomplete query gives empty data. */
internal class GuideDataSwitch(private val model: LiveTvViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<GuideData>,
        query: GuideQuery,
    ) {
        // A windowStartMs of 0 counts as unset, so no lookup runs.
        val flow: Flow<GuideData> = if (!query.open || query.categoryKey == null || query.windowStartMs == 0L) {
            flowOf(GuideData(emptyList(), 0L, 0L))
        } else {
            // Each channel list becomes rows with the window's programmes (see GuideDataCollector).
            GuideDataFlow(model.contentDao.observeChannels(query.profileId, query.categoryKey), query, model)
        }
        collector.emitAll(flow)
    }
}
