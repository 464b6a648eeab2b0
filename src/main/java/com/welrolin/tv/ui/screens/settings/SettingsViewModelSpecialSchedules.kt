/*
 * Schedules of the active profile; a profile change drops the previous profile's stream.
 */
package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

internal val SettingsViewModel.schedules
    get() = activeProfile.filterNotNull().flatMapLatest { p -> recordingRepository.observeSchedules(p.id) }
