/*
 * Preferences edit transform that writes the active profile id, or clears its key when the id is
 * null.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

class ActiveProfileIdEdit(
    private val id: Long?,
    private val prefs: AppPrefs
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Removing the key makes ActiveProfileIdCollector emit null on later snapshots.
        if (id == null) {
            preferences.remove(prefs.keyActiveProfile)
        } else {
            preferences.set(prefs.keyActiveProfile, id)
        }
    }
}
