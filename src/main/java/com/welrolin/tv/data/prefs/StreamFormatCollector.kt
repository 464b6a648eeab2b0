/*
 * Decodes the stream format that each preferences snapshot stores as an enum name, and emits the
 * matching StreamFormat.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import com.welrolin.tv.data.xtream.StreamFormat

import kotlinx.coroutines.flow.FlowCollector

class StreamFormatCollector(
    private val downstream: FlowCollector<StreamFormat>,
    private val prefs: AppPrefs
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Matching compares the full name exactly and with case, so a stored name whose casing
        // differs from every entry also falls back.
        val raw = value.get(prefs.keyStreamFormat)
        // Missing or unknown stored names fall back to TS
        downstream.emit(
            if (raw != null) StreamFormat.entries.firstOrNull { it.name == raw } ?: StreamFormat.TS
            else StreamFormat.TS
        )
    }
}
