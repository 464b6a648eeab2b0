/*
 * Draws one recording row from an untyped item list. The row shows the channel name, the start
 * time formatted with the supplied SimpleDateFormat, whole minutes of duration and the raw status
 * text. The status string controls both colour and long-press behaviour. A RECORDING status turns
 * the time line the error colour. A SCHEDULED recording is deleted at once, and any other is put
 * in pendingRecordingDelete only if requestDeleteRecording returns true.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.RecordingEntity
import java.text.SimpleDateFormat
import java.util.Date

class SettingsRecordingItem(private val items: List<*>, private val viewModel: SettingsViewModel,
                            private val pendingRecordingDelete: MutableState<RecordingEntity?>,
                            private val recordingTimeFmt: SimpleDateFormat) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        itemScope.run {
            val recording = items[index] as RecordingEntity
            // Only the exact string RECORDING counts as active; the comparison is case-sensitive.
            val isActive = recording.status == "RECORDING"
            // Duration is floored to whole minutes, so 150000 ms shows as 2m and anything under
            // 60000 ms shows as 0m.
            ListItem(
                selected = false, onClick = { },
                onLongClick = {
                    // Scheduled recordings are cancelled at once; others are armed for a confirmed delete.
                    if (recording.status == "SCHEDULED") {
                        viewModel.deleteRecording(recording)
                    } else if (viewModel.requestDeleteRecording(recording)) {
                        // When requestDeleteRecording returns false, pendingRecordingDelete keeps
                        // its old value and no delete is armed.
                        pendingRecordingDelete.value = recording
                    }
                },
                headlineContent = {
                    Text(recording.channelName, style = MaterialTheme.typography.bodyLarge)
                },
                supportingContent = {
                    Text(
                        "${recordingTimeFmt.format(Date(recording.startedAtMs))} — ${recording.durationMs / 60000}m",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isActive) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                },
                trailingContent = {
                    Text(recording.status, style = MaterialTheme.typography.labelSmall)
                }
            )
        }
    }
}
