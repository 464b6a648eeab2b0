/*
 * Sports categories of the active profile, merged from its live and movie categories.
 */
package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

/**
 * A profile switch cancels the old profile's streams; a null profile is skipped, so the last
 * profile's streams keep running.
 */
internal val SettingsViewModel.sportsCategories
    get() = activeProfile.filterNotNull().flatMapLatest { p ->
        combine(
            contentDao.observeCategories(p.id),
            vodDao.observeVodCategories(p.id, "MOVIE"),
        ) { live, vod -> combineSportsCategories(p, live, vod) }
    }
