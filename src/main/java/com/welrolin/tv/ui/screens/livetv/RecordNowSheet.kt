/*
 * Shows a full-screen overlay for recording the current channel: it either offers a stop action
 * for the recording in progress, or a ladder of fixed durations plus a custom duration stepper.
 * The top-level helpers decide whether each duration is allowed, format durations and map OK key
 * events. The composable feeds those helpers with the sink type, the per-recording cap and the
 * free bytes it measures. A shared `starting` flag disables the start and stop rows after the
 * first click, so `onStart` or `onStop` fires at most once while the sheet stays open. OK key
 * handling runs in a preview handler on the scrim.
 */
package com.welrolin.tv.ui.screens.livetv

import android.content.Context
import android.os.Environment
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.recording.exceedsFat32
import com.welrolin.tv.data.recording.hasSpaceFor
import com.welrolin.tv.recording.RecordingService
import com.welrolin.tv.ui.theme.WelrolinSurface

// - Presets = fixed ladder (30 m … 3 h) + custom (+30 m steps).
// - Ladder rows disable (not vanish) when longer than the cap, when a non-app
//   sink would exceed FAT32 limits, or when there isn't enough free space.

const val CUSTOM_STEP_MS = 30 * 60_000L

/**
 * Shown under the title only while nothing is recording.
 */
const val RECORD_CONNECTION_NOTE =
    "Recording uses a second connection to your provider — some accounts only allow one."

/**
 * Ladder order matters: `firstEnabledPresetIndex` scans it from the top, so the shortest allowed
 * duration gets initial focus.
 */
val RECORD_PRESETS = listOf(
    RecordPreset("30 minutes", 30 * 60_000L),
    RecordPreset("1 hour", 60 * 60_000L),
    RecordPreset("2 hours", 2 * 60 * 60_000L),
    RecordPreset("3 hours", 3 * 60 * 60_000L),
)

/**
 * Built once from the service's constant, not from the `maxRecordingMs` a caller passes to
 * `recordCapSuffix`.
 */
val RECORD_CAP_SUFFIX = " (limited to ${formatDurationShort(RecordingService.MAX_RECORDING_MS)})"

/**
 * Truncates to whole minutes, and negative input counts as zero. For example, 5,400,000 ms is 90
 * min, giving h=1 and m=30, so "1h 30m"; 7,200,000 gives "2h"; 59,999 gives "0m".
 */
fun formatDurationShort(ms: Long): String {
    val totalMin = (ms.coerceAtLeast(0) / 60_000)
    val h = totalMin / 60
    val m = totalMin % 60
    return when {
        h > 0 && m > 0 -> "${h}h ${m}m"
        h > 0 -> "${h}h"
        else -> "${m}m"
    }
}

/** Why this duration can't be recorded (null = allowed). */
fun presetDisabledReason(
    durationMs: Long,
    maxRecordingMs: Long,
    usableBytes: Long,
    isAppSink: Boolean,
): String? = when {
    // Checks run in order and the first match wins, so a duration over the cap always reports the
    // cap, even if it would also fail the FAT32 or space checks.
    durationMs > maxRecordingMs ->
        "Longer than the ${formatDurationShort(maxRecordingMs)} per-recording limit"
    // The FAT32 check applies only to non-app sinks.
    !isAppSink && exceedsFat32(durationMs) ->
        "USB sticks formatted FAT32 can't hold more than about an hour of HD video — " +
            "record to app storage or shorten the recording"
    // Reached only when the duration is within the cap and, for a non-app sink, passes the FAT32
    // check.
    !hasSpaceFor(usableBytes, durationMs, isAppSink) ->
        "Not enough free space for a ${formatDurationShort(durationMs)} recording"
    else -> null
}

/**
 * Free bytes in the directory used for app-storage recordings.
 */
fun appSinkUsableBytes(context: Context): Long {
    // `getExternalFilesDir` returns null when shared storage is unavailable, so internal storage
    // is measured instead.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        ?: context.filesDir
    return dir.usableSpace
}

/** Index of the first preset that can be recorded, or -1 if none. */
fun firstEnabledPresetIndex(maxRecordingMs: Long, usableBytes: Long, isAppSink: Boolean): Int =
    RECORD_PRESETS.indexOfFirst {
        // Only the fixed ladder is scanned; the custom row is not considered, and -1 sends initial
        // focus to the custom row.
        presetDisabledReason(it.durationMs, maxRecordingMs, usableBytes, isAppSink) == null
    }

/** Maps an OK key event to what the sheet should do with it. */
internal fun sheetOkKeyAction(
    isKeyDown: Boolean,
    isKeyUp: Boolean,
    repeatCount: Int,
    armed: Boolean,
): SheetOkKeyAction = when {
    // Only the first down of a press arms; auto-repeat downs (`repeatCount` > 0) fall through to
    // PASS.
    isKeyDown && repeatCount == 0 -> SheetOkKeyAction.ARM
    // An up after an armed down is released to the list so the focused row can act.
    isKeyUp && armed -> SheetOkKeyAction.RELEASE
    // An up with no armed down, such as the release of a press that began before the sheet opened,
    // is consumed.
    isKeyUp -> SheetOkKeyAction.SWALLOW
    else -> SheetOkKeyAction.PASS
}

/**
 * A null channel name gives the plain label without a separator.
 */
fun stopRecordingLabel(channelName: String?): String =
    if (channelName == null) "Stop recording" else "Stop recording — $channelName"

/** Time left until [endMs], but never less than one custom step. */
fun recordNowDurationMs(endMs: Long, nowMs: Long): Long =
    (endMs - nowMs).coerceAtLeast(CUSTOM_STEP_MS)

/** Suffix shown when the requested duration is above the per-recording limit. */
fun recordCapSuffix(requestedMs: Long, maxRecordingMs: Long): String =
    if (requestedMs > maxRecordingMs) RECORD_CAP_SUFFIX else ""

/**
 * Callers own the recording state; this composable only reports choices through `onStart`,
 * `onStop` and `onDismiss`.
 */
@Composable
fun RecordNowSheet(
    channelName: String,
    isRecording: Boolean,
    activeChannelName: String?,
    isAppSink: Boolean,
    maxRecordingMs: Long,
    onStart: (durationMs: Long) -> Unit,
    onStop: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Measured once per sink value rather than on every recomposition; for a non-app sink no disk
    // is read and `Long.MAX_VALUE` is passed to the space check instead.
    val usableBytes = remember(isAppSink) {
        if (isAppSink) appSinkUsableBytes(context) else Long.MAX_VALUE
    }
    // Custom stepper value, starting at one step (30 minutes).
    var customMs by remember { mutableStateOf(CUSTOM_STEP_MS) }
    // Set by the first start or stop click; never reset here, so the rows stay disabled until the
    // sheet is removed.
    var starting by remember { mutableStateOf(false) }
    // Focus the first enabled row / active action on open.
    val firstRowFocus = remember { FocusRequester() }
    // Recomputed when the sink or the measured space changes.
    val firstEnabledIndex = remember(isAppSink, usableBytes) {
        firstEnabledPresetIndex(maxRecordingMs, usableBytes, isAppSink)
    }
    LaunchedEffect(isRecording, firstEnabledIndex) {
        // `requestFocus` throws if the requester is not attached to a node, so failures are
        // ignored rather than crashing the sheet.
        runCatching { firstRowFocus.requestFocus() }
    }
    // Arm-on-down / act-on-up for OK: without the up-half swallow, a held OK
    // lands on the first ladder preset as soon as the sheet becomes focusable.
    var okArmed by remember { mutableStateOf(false) }
    // Full-screen scrim behind the sheet.
    // The key arming runs in preview so it precedes the list's own Enter
    // handling (a child onKeyEvent would see the release after the item fires).
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC000000))
            .onPreviewKeyEvent { event ->
                val isOk = event.key == Key.DirectionCenter || event.key == Key.Enter ||
                    event.key == Key.NumPadEnter
                // Non-OK keys are not handled here, so D-pad navigation reaches the list
                // unchanged.
                if (!isOk) return@onPreviewKeyEvent false
                when (sheetOkKeyAction(
                    isKeyDown = event.type == KeyEventType.KeyDown,
                    isKeyUp = event.type == KeyEventType.KeyUp,
                    repeatCount = event.nativeKeyEvent.repeatCount,
                    armed = okArmed,
                )) {
                    // Returning false lets the down continue to the focused row.
                    SheetOkKeyAction.ARM -> { okArmed = true; false }
                    SheetOkKeyAction.RELEASE -> { okArmed = false; false }
                    // Returning true consumes the stray release so no row sees it.
                    SheetOkKeyAction.SWALLOW -> true
                    SheetOkKeyAction.PASS -> false
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(WelrolinSurface, RoundedCornerShape(12.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // While recording, the title names the active channel, if known, not the channel this
            // sheet was opened for.
            Text(
                text = if (isRecording) {
                    "Recording" + (activeChannelName?.let { " $it" } ?: "")
                } else {
                    "Record $channelName"
                },
                style = MaterialTheme.typography.titleLarge,
            )
            if (!isRecording) {
                Text(
                    text = RECORD_CONNECTION_NOTE,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF8A93A6),
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            // While recording, only the stop row and Cancel are shown.
            if (isRecording) {
                ListItem(
                    selected = false,
                    onClick = {
                        if (!starting) {
                            // Set before `onStop` so a second OK on this row does nothing.
                            starting = true
                            onStop()
                        }
                    },
                    headlineContent = { Text(stopRecordingLabel(activeChannelName)) },
                    modifier = Modifier.focusRequester(firstRowFocus),
                    enabled = !starting,
                    supportingContent = {
                        Icon(Icons.Filled.StopCircle, contentDescription = null)
                    },
                )
            } else {
                // Disabled rows stay in the list and show their reason as supporting text.
                RECORD_PRESETS.forEachIndexed { index, preset ->
                    val reason = presetDisabledReason(
                        preset.durationMs, maxRecordingMs, usableBytes, isAppSink,
                    )
                    ListItem(
                        selected = false,
                        onClick = {
                            if (recordRowEnabled(reason, starting)) {
                                starting = true
                                onStart(preset.durationMs)
                            }
                        },
                        headlineContent = { Text(preset.label) },
                        modifier = if (index == firstEnabledIndex) {
                            Modifier.focusRequester(firstRowFocus)
                        } else Modifier,
                        enabled = recordRowEnabled(reason, starting),
                        supportingContent = {
                            if (reason != null) Text(reason)
                        },
                    )
                }
                // Re-evaluated on each recomposition, so the reason follows the stepper value.
                val customReason = presetDisabledReason(
                    customMs, maxRecordingMs, usableBytes, isAppSink,
                )
                ListItem(
                    selected = false,
                    onClick = {
                        customMs = if (customMs <= maxRecordingMs) {
                            CUSTOM_STEP_MS + customMs
                        } else CUSTOM_STEP_MS
                    },
                    headlineContent = { Text("Custom — ${formatDurationShort(customMs)}") },
                    modifier = if (firstEnabledIndex == -1) {
                        Modifier.focusRequester(firstRowFocus)
                    } else Modifier,
                    enabled = !starting,
                    supportingContent = {
                        Text(customReason ?: "OK adds 30 minutes")
                    },
                )
                // Starts with the stepper's current value, gated by the same reason and `starting`
                // checks as the ladder rows.
                ListItem(
                    selected = false,
                    onClick = {
                        if (recordRowEnabled(customReason, starting)) {
                            starting = true
                            onStart(customMs)
                        }
                    },
                    headlineContent = {
                        Text("Start ${formatDurationShort(customMs)} recording")
                    },
                    enabled = recordRowEnabled(customReason, starting),
                )
            }
            // Cancel is never disabled, even after a start or stop has been clicked.
            ListItem(
                selected = false,
                onClick = onDismiss,
                headlineContent = { Text("Cancel") },
            )
        }
    }
}

/**
 * A row is actionable only when its duration has no blocking reason and no start or stop has
 * already been clicked.
 */
fun recordRowEnabled(reason: String?, starting: Boolean): Boolean =
    reason == null && !starting
