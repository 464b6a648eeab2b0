/*
 * Flow of the preferred StreamFormat, in which every collect starts a new subscription to the
 * preferences source and decodes each snapshot through a StreamFormatCollector.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import com.welrolin.tv.data.xtream.StreamFormat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamFormatFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs
) : Flow<StreamFormat> {
    override suspend fun collect(collector: FlowCollector<StreamFormat>) {
        source.collect(StreamFormatCollector(collector, prefs))
    }
}
