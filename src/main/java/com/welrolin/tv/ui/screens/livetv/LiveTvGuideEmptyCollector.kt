package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards whether each emitted [GuideData] has no rows to [collector].
 */
internal class LiveTvGuideEmptyCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    /**
     * Every upstream value must be GuideData; any other type throws ClassCastException.
     */
    override suspend fun emit(value: T) = collector.emit((value as GuideData).rows.isEmpty())
}
