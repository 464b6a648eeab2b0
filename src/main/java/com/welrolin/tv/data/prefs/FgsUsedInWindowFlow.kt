package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Foreground-service time used inside the current window, read
 * from [AppPrefs.keyFgsUsedInWindow]. `0` when unset.
 */
internal class FgsUsedInWindowFlow(
    private val source: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<Long> {
    /**
     * Collecting again re-subscribes to source through a fresh collector; no value is shared.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(FgsUsedInWindowCollector(collector, prefs))
    }
}
