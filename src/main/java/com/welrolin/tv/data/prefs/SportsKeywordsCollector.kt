/*
 * Emits the stored sports keywords for each preferences snapshot, sorted with KeywordComparator,
 * and AppPrefs.DEFAULT_SPORTS_KEYWORDS when the key is absent.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SportsKeywordsCollector(
    private val downstream: FlowCollector<List<String>>,
    private val prefs: AppPrefs
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The default list skips the sort and is emitted as declared.
        downstream.emit(
            value.get(prefs.keySportsKeywords)?.sortedWith(KeywordComparator())
                ?: AppPrefs.DEFAULT_SPORTS_KEYWORDS
        )
    }
}
