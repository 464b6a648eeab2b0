/*
 * Converts every Preferences snapshot from the source flow into one profile's exclude set,
 * emitting one Set downstream per snapshot.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SportsExcludesCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val prefs: AppPrefs,
    private val profileId: Long,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw stored value is passed even when null, together with profileId, to
        // scopedMembers.
        downstream.emit(prefs.scopedMembers(value[prefs.keySportsExcludes], profileId))
    }
}
