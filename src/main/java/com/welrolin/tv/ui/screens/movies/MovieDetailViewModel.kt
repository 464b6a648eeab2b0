/*
 * Loads one movie for the detail screen, using the stableKey navigation argument and the active
 * profile, and exposes it with favourite, resume and enrichment status as StateFlows. The init
 * block launches load, which waits for the first non-null profile, reads the movie row and moves
 * state from Loading to Ready or Missing. When the row lacks plot or year, enrich asks the
 * repository for full details and republishes the row read again from the database. retryDetails,
 * refreshResume and toggleFavorite each return early while profile.value is still null.
 */
package com.welrolin.tv.ui.screens.movies

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MovieDetailViewModel
    @Inject
    constructor(
        savedStateHandle: SavedStateHandle,
        private val profileRepository: ProfileRepository,
        private val vodDao: VodDao,
        private val favoritesRepository: FavoritesRepository,
        private val recentDao: RecentDao,
        private val vodRepository: VodRepository,
    ) : ViewModel() {
        // A missing argument becomes an empty key, which load treats as absent and maps to Missing
        // without querying the database.
        private val stableKey: String = savedStateHandle.get<String>("stableKey").orEmpty()

        private val _state = MutableStateFlow<MovieDetailState>(MovieDetailState.Loading)
        val state: StateFlow<MovieDetailState> = _state

        private val _enrichState = MutableStateFlow<DetailEnrichState>(DetailEnrichState.Idle)
        val enrichState: StateFlow<DetailEnrichState> = _enrichState

        private val _resumeLabel = MutableStateFlow<String?>(null)
        val resumeLabel: StateFlow<String?> = _resumeLabel

        // On a profile switch, flatMapLatest drops the previous profile's favourites stream.
        // Eagerly starts collecting at construction, and the value is false until the first list
        // arrives.
        val isFavorite =
            profileRepository
                .observeActiveProfile()
                .filterNotNull()
                .flatMapLatest { profile -> favoritesRepository.movies(profile.id) }
                .map { list -> list.any { it.stableKey == stableKey } }
                .stateIn(viewModelScope, SharingStarted.Eagerly, false)

        // Active profile.
        val profile =
            profileRepository
                .observeActiveProfile()
                .stateIn(viewModelScope, SharingStarted.Eagerly, null)

        init {
            viewModelScope.launch { load() }
        }

        private suspend fun load() {
            // profile starts as null, so this suspends until an active profile is emitted.
            val profile = profile.filterNotNull().first()
            val entity =
                if (stableKey.isBlank()) {
                    null
                } else {
                    vodDao.movieByKey(profile.id, stableKey)
                }
            if (entity == null) {
                _state.value = MovieDetailState.Missing("This item is no longer in the catalogue — refresh in Settings.")
                return
            }
            _state.value = MovieDetailState.Ready(entity)
            // The resume lookup and any enrichment happen only once the movie row exists.
            refreshResume()
            // fetch the full details when plot or year is missing
            if (entity.plot == null || entity.year == null) enrich(profile, entity)
        }

        private suspend fun enrich(
            profile: ProfileEntity,
            entity: MovieEntity,
        ) {
            _enrichState.value = DetailEnrichState.Loading
            vodRepository
                .ensureMovieDetail(profile, entity)
                .onSuccess {
                    // The row is read again rather than reusing entity. If it is gone by then, the
                    // earlier Ready state is left in place.
                    vodDao.movieByKey(profile.id, stableKey)?.let { _state.value = MovieDetailState.Ready(it) }
                    _enrichState.value = DetailEnrichState.Idle
                }.onFailure {
                    // The Ready state is untouched, so cached fields stay visible and retryDetails
                    // can try again.
                    _enrichState.value = DetailEnrichState.Failed("Couldn't load the full details — showing what's cached.")
                }
        }

        fun retryDetails() {
            val profile = profile.value ?: return
            val entity = (_state.value as? MovieDetailState.Ready)?.movie ?: return
            // Skips while a fetch is running, so two enrich calls don't overlap.
            if (_enrichState.value == DetailEnrichState.Loading) return
            viewModelScope.launch { enrich(profile, entity) }
        }

        fun refreshResume() {
            val profile = profile.value ?: return
            viewModelScope.launch {
                val row = recentDao.recentFor(profile.id, "MOVIE", stableKey)
                // When there is no recent row, the label is cleared to null.
                _resumeLabel.value = row?.let { MovieDisplay.resumeLabel(it.positionMs, it.durationMs) }
            }
        }

        fun toggleFavorite() {
            val profile = profile.value ?: return
            val entity = (_state.value as? MovieDetailState.Ready)?.movie ?: return
            // isFavorite updates through the favourites flow, not by setting state here.
            viewModelScope.launch { favoritesRepository.toggle(profile.id, "MOVIE", entity.stableKey) }
        }
    }
