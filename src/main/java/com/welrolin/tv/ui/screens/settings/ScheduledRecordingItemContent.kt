/*
 * Renders one scheduled recording as a list row. A click does nothing, and a long press writes the
 * rule's id into the shared pendingScheduleCancel state. Small composables supply the title, a
 * joined detail line and the time range.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import java.text.SimpleDateFormat
import java.util.Date

/** Row for one scheduled recording. */
class ScheduledRecordingItemContent(
    private val items: List<Any>,
    private val pendingScheduleCancel: MutableState<Long?>,
    private val recordingTimeFmt: SimpleDateFormat,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The item at index i must be a ScheduledRecordingEntity, or the cast throws.
        val rule = items[i] as ScheduledRecordingEntity
        ListItem(
            selected = false,
            onClick = remember { ScheduledRecordingNoop },
            headlineContent = { RecordingTitle(rule) },
            onLongClick =
                remember(rule) {
                    // Keyed on rule, so a different entity at this index captures its own id.
                    ScheduledRecordingCancelAction(rule, pendingScheduleCancel)
                },
            supportingContent = { RecordingSupporting(rule) },
            trailingContent = { RecordingTrailing(rule, recordingTimeFmt) },
        )
    }
}

/**
 * One shared empty lambda, so short clicks do nothing.
 */
internal val ScheduledRecordingNoop: () -> Unit = {}

/** Arms the cancel confirm for [rule]. */
internal fun ScheduledRecordingCancelAction(
    rule: ScheduledRecordingEntity,
    pending: MutableState<Long?>,
): () -> Unit = { pending.value = rule.id }

@Composable
internal fun RecordingTitle(rule: ScheduledRecordingEntity) {
    Text(rule.title)
}

@Composable
internal fun RecordingSupporting(rule: ScheduledRecordingEntity) {
    // Null fields are dropped: channel "News", status "missed" and no reason give "News · missed".
    Text(listOfNotNull(rule.channelName, rule.status, rule.missedReason).joinToString(" · "))
}

@Composable
internal fun RecordingTrailing(rule: ScheduledRecordingEntity, fmt: SimpleDateFormat) {
    // Start and end are epoch milliseconds, rendered with the shared formatter.
    Text("${fmt.format(Date(rule.startMs))} – ${fmt.format(Date(rule.endMs))}")
}
