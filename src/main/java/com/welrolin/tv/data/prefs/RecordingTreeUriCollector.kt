/*
 * Turns each preferences snapshot into the stored recording tree URI string, and emits null
 * downstream whenever that key is unset.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RecordingTreeUriCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value.get(prefs.keyRecordingTreeUri))
    }
}
