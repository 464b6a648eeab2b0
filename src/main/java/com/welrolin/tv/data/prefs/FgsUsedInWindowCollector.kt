/*
 * Converts every Preferences snapshot from the source flow into the stored in-window usage,
 * emitting one Long downstream per snapshot.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FgsUsedInWindowCollector(
    private val downstream: FlowCollector<Long>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields 0 rather than null.
        downstream.emit(value[prefs.keyFgsUsedInWindow] ?: 0L)
    }
}
