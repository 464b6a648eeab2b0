/*
 * Flow of the recording tree URI, in which each collect subscribes to the preferences source and
 * relays every snapshot through a RecordingTreeUriCollector.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordingTreeUriFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(RecordingTreeUriCollector(collector, prefs))
    }
}
