/*
 * Exposes series browsing state for the active profile: its SERIES categories, a series count, a
 * growing poster list for the selected category, profile-scoped load errors and favorite toggling.
 * Every flow is derived from the active profile and started eagerly in viewModelScope, and
 * flatMapLatest drops the previous profile's queries when the profile changes. The selected
 * category key and page count feed the poster query. An init collector picks the first category
 * when nothing valid is selected. Favorite toggles read a cached set of favorite keys to choose
 * the notice text.
 */
package com.welrolin.tv.ui.screens.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.components.favoriteToggleNotice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SeriesViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val vodDao: VodDao,
    private val favoritesRepository: FavoritesRepository,
    vodRepository: VodRepository,
) : ViewModel() {
    val profile = profileRepository.observeActiveProfile().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Errors recorded for another profile are hidden, so a failure from a previously active
     * profile is not shown after switching.
     */
    val lastVodError: StateFlow<String?> = combine(vodRepository.lastVodError, profile) { error, active ->
        if (error == null || active == null || error.profileId != active.id) null else error.message
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val categories = profile.filterNotNull().flatMapLatest { active ->
        vodDao.observeVodCategories(active.id, "SERIES")
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The category list emission only serves as a change signal here; each time it emits, the
     * count query runs again for the same profile.
     */
    val seriesCount: StateFlow<Int?> = profile.filterNotNull().flatMapLatest { active ->
        vodDao.observeVodCategories(active.id, "SERIES").map { vodDao.seriesCount(active.id) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _selectedCategoryKey = MutableStateFlow<String?>(null)
    val selectedCategoryKey: StateFlow<String?> = _selectedCategoryKey

    /**
     * Posters always load from offset 0 with this limit, so scrolling enlarges one query instead
     * of appending separate pages.
     */
    private val pageCount = MutableStateFlow(SeriesDisplay.PAGE_SIZE)
    val posters = combine(
        profile.filterNotNull(),
        _selectedCategoryKey.filterNotNull(),
        pageCount,
    ) { active, key, count -> Triple(active.id, key, count) }
        .distinctUntilChanged()
        .flatMapLatest { (profileId, categoryKey, count) ->
            vodDao.observeSeriesPage(profileId, categoryKey, count, 0)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // Falls back to the first category when nothing is selected or the selection is no longer listed.
        viewModelScope.launch {
            categories.collect { items ->
                val selected = _selectedCategoryKey.value
                if (items.isNotEmpty() && (selected == null || items.none { it.key == selected })) select(items.first().key)
            }
        }
    }

    private val notice = TransientNoticeState()
    val noticeMessage: StateFlow<String?> = notice.message

    private val favoriteSeriesKeys: StateFlow<Set<String>> = profile.filterNotNull()
        .flatMapLatest { active -> favoritesRepository.series(active.id) }
        .map { favorites -> favorites.mapTo(mutableSetOf()) { it.stableKey } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    fun select(categoryKey: String) {
        // Re-selecting the current category returns early, keeping the posters already loaded.
        if (_selectedCategoryKey.value == categoryKey) return
        // The count is reset before the key changes, so the new category is never queried with the
        // previous category's grown count.
        pageCount.value = SeriesDisplay.PAGE_SIZE
        _selectedCategoryKey.value = categoryKey
    }

    fun onGridScrolled(loadedCount: Int, lastVisibleIndex: Int) {
        val next = SeriesDisplay.nextPageCount(lastVisibleIndex, loadedCount, pageCount.value)
        // Writing only on change keeps the poster query from being re-triggered needlessly.
        if (next != pageCount.value) pageCount.value = next
    }

    fun toggleFavorite(stableKey: String) {
        val active = profile.value ?: return
        // Read before the toggle runs, so the notice describes the state that was just reversed.
        val wasFavorite = stableKey in favoriteSeriesKeys.value
        viewModelScope.launch {
            favoritesRepository.toggle(active.id, "SERIES", stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }
}
