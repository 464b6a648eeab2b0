/*
 * Maps (active, profileId) pairs to the profile's latest EPG end time, or 0 while inactive.
 */
package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MaxEndFlow(
    private val upstream: Flow<Pair<Boolean, Long>>,
    private val model: LiveTvViewModel,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(MaxEndFlowCollector(collector, model))
    }
}
