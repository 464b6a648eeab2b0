/*
 * Preferences edit transform that writes the recording tree URI string, or deletes its key when
 * given null.
 */
package com.welrolin.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

class RecordingTreeUriEdit(
    private val uri: String?,
    private val prefs: AppPrefs
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Deleting the key makes RecordingTreeUriCollector report null on later snapshots.
        if (uri == null) {
            preferences.remove(prefs.keyRecordingTreeUri)
        } else {
            preferences.set(prefs.keyRecordingTreeUri, uri)
        }
    }
}
