package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Window-start timestamp for the foreground-service window,
 *  read from [AppPrefs.keyFgsWindowStart]. `0` when unset. */
internal class FgsWindowStartFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<Long> {
    /**
     * Each collect call builds its own collector, so concurrent subscribers share no state.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(FgsWindowStartCollector(collector, prefs))
    }
}
