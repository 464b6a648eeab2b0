/*
 * Searches the active profile's stored live channels, upcoming guide programmes, movies and series
 * for the typed query. Each new active profile restarts a combined stream of the debounced query,
 * that profile's categories and the VOD refresh tick, so a change in any of them re-runs the
 * search. mapLatest cancels an unfinished search when newer input arrives, and the results start
 * out empty.
 */
package com.welrolin.tv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.ProgrammeDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.data.search.SearchMapping
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * Global search over the locally stored data of the active profile.
 */
@OptIn(FlowPreview::class)
@HiltViewModel
class SearchViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val contentDao: ContentDao,
    private val programmeDao: ProgrammeDao,
    private val vodDao: VodDao,
    vodRepository: VodRepository,
) : ViewModel() {

    /**
     * The UI writes raw text here; the search reads it after a 300 ms debounce, trims it, and runs
     * only at two or more characters.
     */
    val query = MutableStateFlow("")

    /**
     * Holds null until the repository emits; results skips null, and isXtream reads null as false.
     */
    private val profile = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val isXtream: StateFlow<Boolean> = profile
        .map { it?.type == ProfileType.XTREAM }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The category values are unused; their emissions only act as a re-run trigger.
     */
    val results: StateFlow<SearchResults> = profile
        .filterNotNull()
        .flatMapLatest { p ->
            combine(
                query.debounce(300),
                contentDao.observeCategories(p.id),
                // Re-run search after a refresh even if the query text
                // hasn't changed.
                vodRepository.refreshTick,
            ) { q, _, _ -> p to q.trim() }
        }
        .mapLatest { (p, q) ->
            if (q.length < 2) {
                // For example, "a " trims to "a", which has length 1, so no DAO query runs.
                SearchResults.EMPTY
            } else {
                // The query is escaped once, and the same pattern goes to all four DAO searches.
                val like = SearchMapping.escapeLike(q)
                val liveChannels = contentDao.searchChannels(p.id, like)
                // The current clock time is read on each run, and hits are matched against the
                // profile's full channel list.
                val guideHits = programmeDao.searchUpcoming(
                    p.id,
                    like,
                    System.currentTimeMillis(),
                ).let { SearchMapping.programmeHits(it, contentDao.allChannels(p.id)) }
                val movies = vodDao.searchMovies(p.id, like)
                val series = vodDao.searchSeries(p.id, like)
                SearchResults(liveChannels, guideHits, movies, series)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, SearchResults.EMPTY)
}
