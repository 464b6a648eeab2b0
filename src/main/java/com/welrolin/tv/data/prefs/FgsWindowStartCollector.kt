/*
 * Converts every Preferences snapshot from the source flow into the stored window start, emitting
 * one Long downstream per snapshot.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FgsWindowStartCollector(
    private val downstream: FlowCollector<Long>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key is emitted as 0.
        downstream.emit(value[prefs.keyFgsWindowStart] ?: 0L)
    }
}
