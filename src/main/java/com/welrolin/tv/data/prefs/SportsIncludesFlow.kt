package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the given profile's "include" entries, read from
 * [AppPrefs.keySportsIncludes] through [AppPrefs.scopedMembers].
 */
internal class SportsIncludesFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs,
    private val profileId: Long,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // As in SportsExcludesFlow, profileId is bound at construction, so switching profiles
        // means building another flow.
        source.collect(SportsIncludesCollector(collector, prefs, profileId))
    }
}
