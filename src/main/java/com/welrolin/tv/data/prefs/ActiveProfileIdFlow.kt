/*
 * Flow of the active profile id, in which each collect subscribes to the preferences source and
 * relays every snapshot through an ActiveProfileIdCollector.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveProfileIdFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(ActiveProfileIdCollector(collector, prefs))
    }
}
