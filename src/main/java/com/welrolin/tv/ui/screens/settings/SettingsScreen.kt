/*
 * Builds the Settings list from SettingsViewModel flows, which are all collected at the top, and
 * sends every action back to the view model. Items are emitted into one LazyColumn in a fixed
 * section order. Repeated rows get keys prefixed by section, so a profile, a recording and a
 * schedule with the same id never share a key. Deletions and cancellations go through a pending
 * state handed to the item builders. While one of these is non-null, a ConfirmDialog composed
 * after the list is shown, and it calls the view model only on confirm.
 */
package com.welrolin.tv.ui.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.update.UpdateStatus
import com.welrolin.tv.data.xtream.StreamFormat
import com.welrolin.tv.recording.RecordScheduler
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.components.formatRecordedBytes
import java.text.SimpleDateFormat
import java.util.Locale

/** Settings: profiles, refreshes, guide override, stream format, sports, recordings and updates. */
@Composable
fun SettingsScreen(onAddProfile: () -> Unit, vm: SettingsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val profiles by vm.profiles.collectAsState()
    // Kept as a State rather than unwrapped with by, because the State object is passed whole to
    // SettingsProfileItem.
    val activeId = vm.activeProfileId.collectAsState()
    val activeProfile by vm.activeProfile.collectAsState()
    val streamFormat by vm.streamFormat.collectAsState()
    val lastRefreshError by vm.lastRefreshError.collectAsState()
    // Passed whole as a State to EpgRefreshItem, like activeId.
    val lastEpgError = vm.lastEpgError.collectAsState()
    val lastVodError by vm.lastVodError.collectAsState()
    val keywords by vm.sportsKeywords.collectAsState()
    val categories by vm.sportsCategories.collectAsState()
    // includes and excludes stay as States because CategoryItemContent receives the State objects.
    val includes = vm.sportsIncludes.collectAsState()
    val excludes = vm.sportsExcludes.collectAsState()
    val recordings by vm.recordings.collectAsState()
    val schedules by vm.schedules.collectAsState()
    val activeRecordingId by vm.activeRecordingId.collectAsState()
    val lastRecordingError by vm.lastRecordingError.collectAsState()
    val schedulingUnavailable by vm.schedulingUnavailable.collectAsState()
    val treeUri by vm.recordingTreeUri.collectAsState()
    val grantValid by vm.recordingGrantValid.collectAsState()
    val freeBytes by vm.appSinkFreeBytes.collectAsState()
    val budgetLine by vm.fgsBudgetLine.collectAsState()
    val updateStatus by vm.updateStatus.collectAsState()
    val updateChecking by vm.updateChecking.collectAsState()
    val updateCheckEnabled by vm.updateCheckEnabled.collectAsState()
    val notice by vm.noticeMessage.collectAsState()

    // A non-null value means a delete dialog is open for that profile. Plain remember does not
    // keep an open dialog across activity recreation.
    val pendingDelete = remember { mutableStateOf<ProfileEntity?>(null) }
    val pendingRecordingDelete = remember { mutableStateOf<RecordingEntity?>(null) }
    // Holds only the schedule id. The dialog looks the schedule up in the current list and shows
    // nothing while no schedule matches.
    val pendingScheduleCancel = remember { mutableStateOf<Long?>(null) }
    // Built once and shared with the recording and schedule rows. The pattern gives the short day
    // name, day, short month and 24-hour time in the device locale.
    val recordingTimeFmt = remember { SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault()) }
    // Keyed on the active profile's id, so switching profiles resets the field to that profile's
    // override, or to blank, and drops any unsaved edit. A change to the stored override under the
    // same profile does not reset the field.
    var epgOverride by remember(activeProfile?.id) { mutableStateOf(activeProfile?.epgOverrideUrl ?: "") }
    var newKeyword by remember { mutableStateOf("") }

    // The tree grant must be persisted, or the recording service loses it with this activity.
    val treePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // takePersistableUriPermission throws SecurityException when the grant cannot be
        // persisted. In that case setRecordingTree is skipped, and the view model only reports the
        // failure.
        try {
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            vm.setRecordingTree(uri.toString())
        } catch (_: SecurityException) {
            vm.reportGrantNotPersistable()
        }
    }
    // A grant can be revoked and space used up while Settings is away; read both again on entry.
    LaunchedEffect(Unit) { vm.refreshStorageState() }

    // The Box lets the notice float over the bottom of the list without taking a list slot.
    Box(Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(32.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            item { SectionHeader("Profiles") }
            // The count and both lookups read the same profiles list, so an index i always refers
            // to the same entity. Each key has the form "profile:<id>".
            items(
                profiles.size,
                key = ItemKeyLookup({ "profile:${(it as ProfileEntity).id}" }, profiles),
                contentType = ContentTypeLookup(NullContentType, profiles),
            ) { i -> SettingsProfileItem(profiles, vm, pendingDelete, activeId)(this, i) }
            item { ActionRow("Add profile", "M3U playlist or Xtream account", onAddProfile) }

            item { SectionHeader("Live TV") }
            item {
                // vm.refreshState is read directly, not collected. refreshLine combines it with
                // the last error to make the supporting line.
                ActionRow("Refresh channels", refreshLine(vm.refreshState, lastRefreshError, "channel"), vm::refreshNow)
            }
            item {
                // The title names the current format and the line names the other one. Any format
                // that is not TS is shown as switching to TS.
                ActionRow(
                    "Stream format: ${streamFormat.name}",
                    "Select to switch to ${if (streamFormat == StreamFormat.TS) "HLS" else "TS"}",
                    vm::toggleStreamFormat,
                )
            }

            item { SectionHeader("Guide") }
            item { EpgRefreshItem(vm, vm.epgRefreshState, lastEpgError)(this) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = epgOverride,
                        onValueChange = { epgOverride = it },
                        label = { androidx.compose.material3.Text("Guide (XMLTV) URL override — blank uses the provider's") },
                        singleLine = true,
                        modifier = Modifier.width(560.dp),
                    )
                    // Passes the raw text, blank included, to saveEpgOverride.
                    Button(onClick = { vm.saveEpgOverride(epgOverride) }, modifier = Modifier.padding(start = 12.dp)) {
                        Text("Save")
                    }
                }
            }

            item { SectionHeader("Movies & series") }
            item {
                ActionRow("Refresh catalogue", refreshLine(vm.vodRefreshState, lastVodError, "catalogue"), vm::refreshVodNow)
            }

            item { SectionHeader("Sports") }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = newKeyword,
                        onValueChange = { newKeyword = it },
                        label = { androidx.compose.material3.Text("Sports keyword") },
                        singleLine = true,
                        modifier = Modifier.width(360.dp),
                    )
                    // The field is cleared right after the call, whatever addSportsKeyword does
                    // with the text, including blank input.
                    Button(
                        onClick = { vm.addSportsKeyword(newKeyword); newKeyword = "" },
                        modifier = Modifier.padding(start = 12.dp),
                    ) { Text("Add") }
                    Button(onClick = vm::resetSportsKeywords, modifier = Modifier.padding(start = 12.dp)) {
                        Text("Reset keywords")
                    }
                }
            }
            // Keys take the form "keyword:<text>", so the keywords must be distinct, because
            // LazyColumn throws on duplicate keys. No contentType is given here.
            items(
                keywords.size,
                key = ItemKeyLookup({ "keyword:$it" }, keywords),
            ) { i -> SettingsStringItem(keywords, vm)(this, i) }
            // Category rows are keyed by CategoryEntity.key. The include and exclude States are
            // read inside CategoryItemContent.
            items(
                categories.size,
                key = ItemKeyLookup({ "category:${(it as CategoryEntity).key}" }, categories),
                contentType = ContentTypeLookup(NullContentType, categories),
            ) { i -> CategoryItemContent(categories, vm, includes, excludes)(this, i) }

            item { SectionHeader("Recording storage") }
            item {
                // With a tree chosen and the grant valid, the line reads "Chosen folder: <uri>".
                // With the grant lost, it reads "The chosen folder is no longer available: <uri>".
                // With no tree chosen, it shows app storage with the formatted free bytes, or the
                // unknown text when freeBytes is null.
                val where = treeUri?.let { uri ->
                    if (grantValid) "Chosen folder: $uri" else "The chosen folder is no longer available: $uri"
                } ?: "App storage — ${freeBytes?.let(::formatRecordedBytes) ?: "free space unknown"} free"
                // launch(null) opens the tree picker at its default location. A device with no
                // tree picker throws ActivityNotFoundException, which becomes a view model report
                // instead of a crash.
                ActionRow("Choose a folder", where) {
                    try {
                        treePicker.launch(null)
                    } catch (_: ActivityNotFoundException) {
                        vm.reportNoStoragePicker()
                    }
                }
            }
            item {
                // The line shows the storage state's message only while that state is Done, and
                // otherwise shows the fixed hint.
                ActionRow(
                    "Use app storage",
                    (vm.recordingStorageState as? RefreshUiState.Done)?.message ?: "Keep recordings inside the app",
                    vm::useAppStorage,
                )
            }
            // These rows are added inside let or if, so they appear and disappear on recomposition
            // as their flows change.
            budgetLine?.let { line -> item { InfoRow(line) } }
            if (schedulingUnavailable) {
                item {
                    ActionRow(
                        RecordScheduler.SCHEDULING_UNAVAILABLE_MESSAGE,
                        "Select to allow alarms",
                        vm::requestExactAlarmAccess,
                    )
                }
            }

            item { SectionHeader("Recordings") }
            // The Stop row exists only while a recording is active.
            if (activeRecordingId != null) {
                item { ActionRow("Stop recording", "The partial file is kept", vm::stopActiveRecording) }
            }
            lastRecordingError?.let { err -> item { InfoRow("Last recording error: $err") } }
            items(
                recordings.size,
                key = ItemKeyLookup({ "recording:${(it as RecordingEntity).id}" }, recordings),
                contentType = ContentTypeLookup(NullContentType, recordings),
            ) { i -> SettingsRecordingItem(recordings, vm, pendingRecordingDelete, recordingTimeFmt)(this, i) }
            // The placeholder row is added only after an empty items call, so exactly one of the
            // two appears.
            if (recordings.isEmpty()) item { InfoRow("No recordings") }

            item { SectionHeader("Scheduled recordings") }
            // This key lambda reads schedules by index directly. The "schedule:" prefix keeps
            // these keys apart from recording keys with the same id.
            items(schedules.size, key = { "schedule:${schedules[it].id}" }) { i ->
                ScheduledRecordingItemContent(schedules, pendingScheduleCancel, recordingTimeFmt)(this, i)
            }
            if (schedules.isEmpty()) item { InfoRow("No scheduled recordings") }

            item { SectionHeader("Updates") }
            item {
                // updateChecking takes priority over any stored status. Unknown gives no
                // supporting line. For Available, notes, when present, go on a new line after the
                // download URL.
                val line = if (updateChecking) "Checking…" else when (val s = updateStatus) {
                    is UpdateStatus.Available ->
                        "Version ${s.versionName} is available. Download: ${s.url}${s.notes?.let { "\n$it" } ?: ""}"
                    UpdateStatus.UpToDate -> "Up to date"
                    UpdateStatus.Unknown -> null
                }
                ActionRow("Check for updates now", line, vm::checkForUpdatesNow)
            }
            item {
                // The click writes the opposite of the value last collected.
                ActionRow(
                    "Check for updates automatically: ${if (updateCheckEnabled) "On" else "Off"}",
                    "Once a day, when Settings opens",
                ) { vm.setUpdateCheckEnabled(!updateCheckEnabled) }
            }
        }
        TransientNotice(notice, Modifier.align(Alignment.BottomCenter))
    }

    // AlertDialog opens its own window, so composing the dialogs after the Box does not affect
    // where they appear.
    pendingDelete.value?.let { profile ->
        ConfirmDialog("Delete profile \"${profile.name}\" with its channels, guide and favourites?", "Delete",
            onConfirm = { vm.delete(profile) }, onDismiss = { pendingDelete.value = null })
    }
    pendingRecordingDelete.value?.let { recording ->
        ConfirmDialog("Delete the recording \"${recording.title}\" and its file?", "Delete",
            onConfirm = { vm.deleteRecording(recording) }, onDismiss = { pendingRecordingDelete.value = null })
    }
    // The dialog appears only when the pending id matches a schedule in the current list.
    pendingScheduleCancel.value?.let { id ->
        schedules.firstOrNull { it.id == id }?.let { schedule ->
            ConfirmDialog("Cancel the scheduled recording \"${schedule.title}\"?", "Cancel recording",
                onConfirm = { vm.cancelSchedule(schedule) }, onDismiss = { pendingScheduleCancel.value = null })
        }
    }
}

/**
 * Idle with lastError "timeout" and what "channel" gives "Last channel refresh failed: timeout".
 * Idle with no error gives "Fetch the channel again for the active profile". Done shows its own
 * message.
 */
private fun refreshLine(state: RefreshUiState, lastError: String?, what: String): String = when (state) {
    RefreshUiState.Working -> "Refreshing…"
    is RefreshUiState.Done -> state.message
    RefreshUiState.Idle -> lastError?.let { "Last $what refresh failed: $it" } ?: "Fetch the $what again for the active profile"
}

@Composable
private fun SectionHeader(title: String) {
    Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 20.dp, bottom = 4.dp))
}

@Composable
private fun ActionRow(title: String, line: String?, onClick: () -> Unit) {
    // The row is never shown as selected. A null line leaves supportingContent null, so no empty
    // second line is drawn.
    ListItem(
        selected = false,
        onClick = onClick,
        headlineContent = { Text(title) },
        supportingContent = if (line != null) { { Text(line) } } else null,
    )
}

@Composable
private fun InfoRow(text: String) {
    // Plain text with list-like padding, not focusable or clickable.
    Text(text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

@Composable
private fun ConfirmDialog(text: String, confirmLabel: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirm calls onDismiss before onConfirm, so the pending state is cleared before the view
    // model call runs. Back, an outside tap or Keep call only onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { androidx.compose.material3.Text(text) },
        confirmButton = {
            TextButton(onClick = { onDismiss(); onConfirm() }) { androidx.compose.material3.Text(confirmLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { androidx.compose.material3.Text("Keep") } },
    )
}
