/*
 * Emits the update-check flag for each preferences snapshot and treats a missing key as true, so
 * checks are on by default.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class UpdateCheckEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
    private val prefs: AppPrefs
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value.get(prefs.keyUpdateCheckEnabled) ?: true)
    }
}
