/*
 * Flow of sorted sports keywords, in which each collect subscribes to the preferences source and
 * relays every snapshot through a SportsKeywordsCollector.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SportsKeywordsFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(SportsKeywordsCollector(collector, prefs))
    }
}
