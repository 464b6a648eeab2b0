package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the given profile's "exclude" entries. Mirrors
 * [SportsIncludesFlow], reading [AppPrefs.keySportsExcludes]
 * through [AppPrefs.scopedMembers].
 */
internal class SportsExcludesFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs,
    private val profileId: Long,
) : Flow<Set<String>> {
    /**
     * profileId is fixed at construction, so another profile needs a new flow; each collection
     * gets its own collector.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect(SportsExcludesCollector(collector, prefs, profileId))
    }
}
