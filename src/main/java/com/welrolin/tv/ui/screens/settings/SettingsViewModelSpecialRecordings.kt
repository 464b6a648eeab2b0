/*
 * Recordings of the active profile, followed again each time the profile changes.
 */
package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

internal val SettingsViewModel.recordings
    get() = activeProfile.filterNotNull().flatMapLatest { p -> recordingRepository.observeRecordings(p.id) }
