package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream URI to the tree-grant probe's verdict; a null URI maps to false.
private class TreeGrantFlow(
    private val upstream: Flow<String?>,
    private val model: SettingsViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The && short-circuit means the probe never sees null; each upstream value yields exactly
        // one emission, in order.
        upstream.collect { uri -> collector.emit(uri != null && model.treeGrantProbe(uri)) }
    }
}
