/*
 * Stored sports includes of the active profile, followed across profile switches.
 */
package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

internal val SettingsViewModel.sportsIncludes
    get() = activeProfile.filterNotNull().flatMapLatest { p -> prefs.sportsIncludes(p.id) }
