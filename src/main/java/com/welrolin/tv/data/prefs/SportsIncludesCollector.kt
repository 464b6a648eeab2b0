/*
 * Converts every Preferences snapshot from the source flow into one profile's include set,
 * emitting one Set downstream per snapshot.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SportsIncludesCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val prefs: AppPrefs,
    private val profileId: Long,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw stored value is passed even when null, together with profileId, to
        // scopedMembers.
        downstream.emit(prefs.scopedMembers(value[prefs.keySportsIncludes], profileId))
    }
}
