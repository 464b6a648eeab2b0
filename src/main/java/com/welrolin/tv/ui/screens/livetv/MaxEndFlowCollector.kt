package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.FlowCollector

/** Emits the latest EPG end time of the profile while active, otherwise 0. */
internal class MaxEndFlowCollector(
    private val downstream: FlowCollector<Long>,
    private val model: LiveTvViewModel,
) : FlowCollector<Pair<Boolean, Long>> {
    override suspend fun emit(value: Pair<Boolean, Long>) {
        val (active, profileId) = value
        // Inactive values skip the EPG lookup, and 0 stands for no end time.
        downstream.emit(if (active) model.epgLookup.maxEndMs(profileId) else 0L)
    }
}
