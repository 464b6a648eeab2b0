/*
 * Backs the movies screen for the active profile. The profile flow feeds categories, movie count,
 * favorites and the poster grid, and flatMapLatest moves each one to a new profile when it
 * changes. Posters depend on the selected category key and a page count, so changing either
 * reloads the grid. The init block picks a category once categories arrive, scrolling grows the
 * count, and toggling a favorite writes through the repository before showing a notice. All flows
 * start eagerly and run while the view model lives.
 */
package com.welrolin.tv.ui.screens.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.MoviePoster
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.VodCategoryEntity
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.components.favoriteToggleNotice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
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
class MoviesViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val vodDao: VodDao,
    private val favoritesRepository: FavoritesRepository,
    vodRepository: VodRepository,
) : ViewModel() {
    /**
     * Holds null until the repository emits, and later flows filter out null, so they wait for a
     * profile.
     */
    val profile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Last VOD sync error for the active profile. */
    val lastVodError: StateFlow<String?> = combine(
        vodRepository.lastVodError, profile,
    ) { e, p -> if (e != null && p != null && e.profileId == p.id) e.message else null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * When the active profile changes, the previous profile's category query is cancelled. The
     * list stays empty until the first result arrives.
     */
    val categories: StateFlow<List<VodCategoryEntity>> = profile.filterNotNull()
        .flatMapLatest { p -> vodDao.observeVodCategories(p.id, "MOVIE") }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Total movies synced for the active profile (any category). */
    val movieCount: StateFlow<Int?> = profile.filterNotNull()
        .flatMapLatest { p ->
            vodDao.observeVodCategories(p.id, "MOVIE")
                .map { vodDao.movieCount(p.id) }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null until init or select sets it, and posters filters out null, so no page loads before a
     * category is chosen.
     */
    private val _selectedCategoryKey = MutableStateFlow<String?>(null)
    val selectedCategoryKey: StateFlow<String?> = _selectedCategoryKey

    /** Items loaded for the selected category; grows as the grid scrolls. */
    private val pageCount = MutableStateFlow(pageStep)

    /**
     * distinctUntilChanged drops repeated triples, such as the same profile emitted again with the
     * same key and count, so the page query does not restart.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val posters: StateFlow<List<MoviePoster>> = combine(
        profile.filterNotNull(),
        _selectedCategoryKey.filterNotNull(),
        pageCount,
    ) { p, key, count -> Triple(p.id, key, count) }
        .distinctUntilChanged()
        .flatMapLatest { (profileId, key, count) ->
            vodDao.observeMoviePage(profileId, key, count, 0)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // Select the first category once loaded. Keyed on the key (not entity identity) so a
        // re-sync of the same categories doesn't re-trigger the load.
        viewModelScope.launch {
            // Also reselects when a sync removes the current key. For example, current "a" with a
            // new list [b, c] selects "b".
            categories.collect { list ->
                val current = _selectedCategoryKey.value
                if (list.isNotEmpty() && (current == null || list.none { it.key == current })) {
                    select(list.first().key)
                }
            }
        }
    }

    /**
     * Its message flow is exposed as noticeMessage and filled by toggleFavorite.
     */
    private val notice = TransientNoticeState()
    /** Confirmation shown after toggling a favorite. */
    val noticeMessage: StateFlow<String?> = notice.message

    /**
     * Kept as a set of stable keys so toggleFavorite can tell whether an item is already a
     * favorite before the write lands.
     */
    private val favoriteMovieKeys: StateFlow<Set<String>> = profile.filterNotNull()
        .flatMapLatest { p -> favoritesRepository.movies(p.id) }
        .map { list -> list.mapTo(mutableSetOf()) { it.stableKey } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    fun select(categoryKey: String) {
        // Tapping the current category again keeps the page count that scrolling has grown.
        if (_selectedCategoryKey.value == categoryKey) return
        // The count is reset before the key changes, so the new category is never queried with the
        // previous category's larger count.
        pageCount.value = pageStep
        _selectedCategoryKey.value = categoryKey
    }

    /**
     * Called as the grid scrolls. Updates the page count when [MovieDisplay.nextPageCount]
     * asks for a different one.
     */
    fun onGridScrolled(loadedCount: Int, lastVisibleIndex: Int) {
        // The page count only grows or changes when MovieDisplay asks, and each change restarts
        // the poster query with the new limit.
        val next = MovieDisplay.nextPageCount(lastVisibleIndex, loadedCount, pageCount.value)
        if (next != pageCount.value) pageCount.value = next
    }

    fun toggleFavorite(stableKey: String) {
        // Does nothing while no profile has loaded.
        val p = profile.value ?: return
        // Read before launching, so the notice describes the state before the toggle.
        val wasFavorite = favoriteMovieKeys.value.contains(stableKey)
        viewModelScope.launch {
            favoritesRepository.toggle(p.id, "MOVIE", stableKey)
            // Shown only after the toggle call returns, so a failing toggle shows no notice.
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }

    private companion object {
        /**
         * The starting value of pageCount and the value select resets it to.
         */
        const val pageStep = MovieDisplay.PAGE_SIZE
    }
}
