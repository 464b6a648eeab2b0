/*
 * Maps each preferences snapshot to the stored active profile id, and emits null downstream when
 * that key is absent.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ActiveProfileIdCollector(
    private val downstream: FlowCollector<Long?>,
    private val prefs: AppPrefs
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value.get(prefs.keyActiveProfile))
    }
}
