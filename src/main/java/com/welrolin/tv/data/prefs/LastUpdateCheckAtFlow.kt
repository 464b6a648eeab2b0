package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow of the last update-check timestamp stored under
 * [AppPrefs.keyLastUpdateCheckAt]. Emits `0` when nothing is stored.
 */
internal class LastUpdateCheckAtFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Cold flow: each collect subscribes to source again through a new collector, so
        // subscribers share no state.
        source.collect(LastUpdateCheckAtCollector(collector, prefs))
    }
}
