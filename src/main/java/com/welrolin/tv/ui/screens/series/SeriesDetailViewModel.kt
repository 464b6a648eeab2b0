package com.welrolin.tv.ui.screens.series

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * State behind the series detail screen.
 *
 * The series row is read from Room once; episodes are fetched on demand via
 * [VodRepository.ensureEpisodes] and then observed from Room.
 */
@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val profileRepository: ProfileRepository,
    private val vodDao: VodDao,
    recentDao: RecentDao,
    private val vodRepository: VodRepository,
) : ViewModel() {
    /**
     * A missing argument takes the blank-key branch in load() and ends as Missing.
     */
    private val stableKey = savedStateHandle.get<String>("stableKey") ?: ""

    private val _state = MutableStateFlow<SeriesDetailState>(SeriesDetailState.Loading)
    val state: StateFlow<SeriesDetailState> = _state

    private val _episodesState = MutableStateFlow<EpisodesFetchState>(EpisodesFetchState.Idle)
    val episodesState: StateFlow<EpisodesFetchState> = _episodesState

    private var profile: ProfileEntity? = null

    // The episode and recents legs switch on the active profile, which this
    // screen only learns about in load().
    private val profileId = MutableStateFlow<Long?>(null)

    /**
     * All episodes with resume progress folded in. Empty until the first
     * episode fetch lands — `episodesState` says what is happening meanwhile.
     */
    val rows = combine(
        profileId.filterNotNull().flatMapLatest { vodDao.observeEpisodes(it, stableKey) },
        profileId.filterNotNull().flatMapLatest { recentDao.observeRecentsAny(it, RECENTS_WINDOW) },
    ) { episodes, recents ->
        SeriesDisplay.episodeRows(episodes, recents.filter { recent -> recent.itemType == "EPISODE" })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val seasons: StateFlow<List<Int>> = rows
        .map { list -> SeriesDisplay.seasons(list.map { it.episode }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _selectedSeason = MutableStateFlow<Int?>(null)
    val selectedSeason: StateFlow<Int?> = _selectedSeason

    /** Episodes of the selected season; empty while no season is selected. */
    val seasonRows: StateFlow<List<EpisodeRow>> = combine(rows, _selectedSeason) { list, season ->
        if (season == null) {
            emptyList()
        } else {
            list.filter { it.episode.season == season }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // Keep the selection on a season that exists, defaulting to the first.
        viewModelScope.launch {
            seasons.collect { list ->
                val current = _selectedSeason.value
                // A user's pick survives refreshes while that season still exists. An empty list
                // leaves the selection alone, so seasonRows then comes out empty.
                if (list.isNotEmpty() && (current == null || current !in list)) {
                    _selectedSeason.value = list.first()
                }
            }
        }
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        // Suspends until some profile is active; until then the screen stays Loading and rows
        // stays empty.
        val active = profileRepository.observeActiveProfile().filterNotNull().first()
        profile = active
        // Set before the series lookup, so the episode and recents observers start even when the
        // series turns out to be missing.
        profileId.value = active.id
        val row = if (stableKey.isBlank()) null else vodDao.seriesByKey(active.id, stableKey)
        if (row == null) {
            _state.value = SeriesDetailState.Missing(
                "This series is no longer in the catalogue \u2014 refresh in Settings.",
            )
            return
        }
        _state.value = SeriesDetailState.Ready(row)

        // If episodes are already on screen this is a background refresh —
        // the list never clears.
        fetchEpisodes(active, row)
    }

    private suspend fun fetchEpisodes(active: ProfileEntity, row: SeriesEntity) {
        // Episodes cached in Room already fill rows, so a repeat visit shows Refreshing rather
        // than LoadingFirst.
        _episodesState.value = if (rows.value.isEmpty()) {
            EpisodesFetchState.LoadingFirst
        } else {
            EpisodesFetchState.Refreshing
        }
        // Both outcomes end the fetch, so episodesState never stays in a loading value after
        // ensureEpisodes returns.
        _episodesState.value = vodRepository.ensureEpisodes(active, row).fold(
            onSuccess = { EpisodesFetchState.Idle },
            onFailure = { EpisodesFetchState.Failed("Couldn't load the episode list.") },
        )
    }

    /** Episode-section error recovery; ignored while a fetch is running. */
    fun retryEpisodes() {
        // Nothing to retry before load() has run or when the series was missing.
        val active = profile ?: return
        val row = (_state.value as? SeriesDetailState.Ready)?.series ?: return
        // A tap while a fetch is running does nothing, which keeps two fetches for the same series
        // from overlapping.
        if (_episodesState.value != EpisodesFetchState.LoadingFirst &&
            _episodesState.value != EpisodesFetchState.Refreshing
        ) {
            viewModelScope.launch { fetchEpisodes(active, row) }
        }
    }

    fun selectSeason(season: Int) {
        // Any number is accepted. If it is not in seasons, the next seasons emission moves the
        // selection back to the first season.
        _selectedSeason.value = season
    }

    private companion object {
        // Pull a wide window of recents so episode progress is found.
        const val RECENTS_WINDOW = 200
    }
}
