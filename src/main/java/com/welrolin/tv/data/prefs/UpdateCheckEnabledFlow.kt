/*
 * Flow of the update-check flag, in which each collect subscribes to the preferences source and
 * maps every snapshot through an UpdateCheckEnabledCollector.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpdateCheckEnabledFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(UpdateCheckEnabledCollector(collector, prefs))
    }
}
