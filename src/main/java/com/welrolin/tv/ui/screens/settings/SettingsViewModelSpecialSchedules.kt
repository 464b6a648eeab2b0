package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.flatMapLatest

/**
 * Each profile change restarts observation for the new profile's schedules only.
 */
internal val SettingsViewModel.schedules
    get() = activeProfile.flatMapLatest { p -> recordingRepository.observeSchedules(p.id) }
