package com.welrolin.tv.ui.screens.settings

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.welrolin.tv.data.db.RecordingEntity
import java.io.File

/**
 * Delete a recording's file and report whether the delete succeeded:
 *   - APP sink   : the target is a plain file path.
 *   - other sinks: the target is a document URI.
 * Any error → false.
 */
internal fun SettingsViewModel.fileGone(rec: RecordingEntity): Boolean = try {
    if (rec.sink == "APP") {
        File(rec.target).delete()
    } else {
        val doc = DocumentFile.fromSingleUri(context, Uri.parse(rec.target))
        // A null document from fromSingleUri counts as a failed delete.
        doc != null && doc.delete()
    }
} catch (e: Throwable) {
    // Every throwable becomes false, so callers never see an exception.
    false
}
