/*
 * Converts every Preferences snapshot from the source flow into the stored last update-check time,
 * emitting one Long downstream per snapshot.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastUpdateCheckAtCollector(
    private val downstream: FlowCollector<Long>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits 0, so downstream cannot tell an unset value from a stored 0.
        downstream.emit(value[prefs.keyLastUpdateCheckAt] ?: 0L)
    }
}
