/*
 * Collects a new profile's type, name, source and, for Xtream, its credentials, then passes them
 * to AddProfileViewModel.save. The selected type decides which fields the right column shows. The
 * left column switches the type and clears the source, because a server address, a playlist URL
 * and a file URI cannot stand in for one another. Every field value is held with rememberSaveable,
 * so it survives recreation. The view model's state drives the status line above Save, and save
 * receives onBack as its completion callback.
 */
package com.welrolin.tv.ui.screens.onboarding

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.ui.theme.WelrolinBackground

/**
 * The when has no else branch, so adding a ProfileType entry will not compile until it gets a
 * label here.
 */
private fun profileTypeLabel(type: ProfileType): String = when (type) {
    ProfileType.XTREAM -> "Xtream server"
    ProfileType.M3U_URL -> "M3U playlist URL"
    ProfileType.M3U_FILE -> "M3U playlist file"
}

/**
 * Adds a profile: the onboarding screen while none exists, and the `addprofile` route from Settings.
 * [onBack] runs on Back and once the profile is saved and its content loaded.
 */
@Composable
fun AddProfileScreen(onBack: () -> Unit, model: AddProfileViewModel = hiltViewModel()) {
    // Back calls onBack whatever the view model's state is, including while a save is Working.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // XTREAM is the initial selection. The enum value can be saved because Kotlin enums are
    // Serializable.
    var type by rememberSaveable { mutableStateOf(ProfileType.XTREAM) }
    var name by rememberSaveable { mutableStateOf("") }
    var source by rememberSaveable { mutableStateOf("") }
    // Username and password are kept when the type changes, but save receives them only for
    // XTREAM.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // OpenDocument hands back null when the picker is dismissed, and then source keeps its
    // previous value.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // The playlist is read again on every refresh, so the read grant must outlive this run.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // For M3U_FILE the source is this content URI string, and save receives it just as it
            // would receive a typed URL.
            source = uri.toString()
        }
    }
    Row(Modifier.fillMaxSize().background(WelrolinBackground).padding(horizontal = 48.dp, vertical = 32.dp)) {
        Column(Modifier.width(280.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Add a profile", style = MaterialTheme.typography.headlineMedium)
            // Choosing the type that is already selected does nothing. Choosing a different type
            // clears source, so text entered for one kind is never saved under another.
            ProfileType.entries.forEach { t ->
                ListItem(
                    selected = t == type,
                    onClick = { if (t != type) { type = t; source = "" } },
                    headlineContent = { Text(profileTypeLabel(t)) },
                )
            }
        }
        Column(
            Modifier.weight(1f).padding(start = 32.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
            // The Xtream server field and the playlist URL field both write to the same source
            // variable.
            when (type) {
                ProfileType.XTREAM -> {
                    OutlinedTextField(source, { source = it }, Modifier.fillMaxWidth(), label = { Text("Server") }, singleLine = true)
                    OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
                    OutlinedTextField(
                        password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
                ProfileType.M3U_URL ->
                    OutlinedTextField(source, { source = it }, Modifier.fillMaxWidth(), label = { Text("Playlist URL") }, singleLine = true)
                ProfileType.M3U_FILE -> {
                    Button(onClick = { pickFile.launch(arrayOf("*/*")) }) { Text("Choose playlist file") }
                    Text(source.ifEmpty { "No file chosen" }, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Editing shows nothing. Working and Error show their text between the fields and
            // Save. Save has no enabled flag, so it can be pressed in every state.
            when (val s = model.state) {
                AddProfileUiState.Working -> Text("Adding the profile and loading its channels…")
                is AddProfileUiState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                AddProfileUiState.Editing -> Unit
            }
            // For the two M3U types, username and password are sent as null, even if they were
            // filled in before the type was switched.
            Button(onClick = {
                val xtream = type == ProfileType.XTREAM
                model.save(
                    type, name, source,
                    username = if (xtream) username else null,
                    password = if (xtream) password else null,
                    onDone = onBack,
                )
            }) { Text("Save") }
        }
    }
}
