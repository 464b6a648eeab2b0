/*
 * Publishes the Home screen's state as eagerly shared StateFlows that follow the active profile.
 * Each per-profile stream is rebuilt through flatMapLatest when the profile changes, and waits
 * while no profile is loaded. Channels, recents, VOD lookups, favourites and recordings come from
 * the DAOs and repositories, and HomeMapping turns them into rows and cards. The favourite toggles
 * read the current favourite state at once, write the change in a coroutine, and then post a short
 * notice.
 */
package com.welrolin.tv.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.recording.RecordingProgress
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.components.favoriteToggleNotice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The opt-in covers flatMapLatest, which every per-profile flow below uses.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@HiltViewModel
class HomeViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val contentDao: ContentDao,
    private val favoritesRepository: FavoritesRepository,
    recentDao: RecentDao,
    vodDao: VodDao,
    contentRepository: ContentRepository,
    recordingRepository: RecordingRepository,
) : ViewModel() {
    /**
     * This starts as null and is shared eagerly, so all flows derived from it share one upstream
     * collection. Their filterNotNull keeps them silent until a profile arrives.
     */
    private val profile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Error from the last content refresh, only for the active profile. */
    val staleError: StateFlow<String?> =
        combine(contentRepository.lastRefreshError, profile) { refreshError, active ->
            if (refreshError != null && active != null && refreshError.profileId == active.id) {
                refreshError.message
            } else {
                // The result is also null while no profile is loaded. An error from another
                // profile is hidden as well: an error tagged with profile 2 while profile 5 is
                // active gives null.
                null
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Category emissions only act as a change signal. Each one runs a fresh allChannels query, so
     * the channel list is reloaded whenever observeCategories emits for the active profile.
     */
    private val allChannels: StateFlow<List<ChannelEntity>> = profile.filterNotNull()
        .flatMapLatest { active ->
            contentDao.observeCategories(active.id).map { contentDao.allChannels(active.id) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * This feeds the favourites row and is also the lookup that both toggle methods use to decide
     * wasFavorite.
     */
    val favoriteChannels: StateFlow<List<ChannelEntity>> = profile.filterNotNull()
        .flatMapLatest { active -> favoritesRepository.channels(active.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Continue Watching row: channels, movies, series and episodes. */
    val continueItems: StateFlow<List<ContinueItem>> = combine(
        profile.filterNotNull().flatMapLatest { active ->
            recentDao.observeContinueRecents(active.id, 15)
        },
        allChannels,
        profile.filterNotNull().flatMapLatest { active ->
            vodDao.observeMovieLookups(active.id)
        },
        profile.filterNotNull().flatMapLatest { active ->
            vodDao.observeSeriesLookups(active.id)
        },
        profile.filterNotNull().flatMapLatest { active ->
            vodDao.observeEpisodeLookups(active.id)
        },
    ) { recents, channels, movies, series, episodes ->
        HomeMapping.continueItems(recents, channels, movies, series, episodes)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Recording tiles of the active profile, built by [HomeMapping]. */
    val recordings: StateFlow<List<RecordingTile>> = profile.filterNotNull()
        .flatMapLatest { active -> recordingRepository.observeRecordings(active.id) }
        .map(HomeMapping::recordingTiles)
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Resume positions of recently watched recordings, built by [HomeMapping]. */
    val recordingResume: StateFlow<Map<String, Float>> = profile.filterNotNull()
        .flatMapLatest { active -> recentDao.observeRecents(active.id, "RECORDING", 30) }
        .map(HomeMapping::recordingResume)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    val activeProgress: StateFlow<RecordingProgress?> = recordingRepository.activeProgress

    /**
     * Recording notices, the settings hint and both favourite toggles all write to this one notice
     * state.
     */
    private val notice = TransientNoticeState()
    val noticeMessage: StateFlow<String?> = notice.message

    fun showRecordingNotice(message: String) { notice.show(viewModelScope, message) }

    fun showManageRecordingsHint() { notice.show(viewModelScope, "Delete recordings in Settings \u2192 Recordings") }

    fun toggleFavorite(channel: ChannelEntity) {
        // This is read from the StateFlow snapshot before launching, so it holds the state before
        // the toggle. The notice text depends on this value, not on any result of toggle.
        val wasFavorite = favoriteChannels.value.any { favorite -> favorite.stableKey == channel.stableKey }
        viewModelScope.launch {
            // The channel's own profileId is used here, not the active profile's id as in
            // toggleContinueFavorite.
            favoritesRepository.toggle(channel.profileId, "CHANNEL", channel.stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }

    /**
     * This is the union of movie and series stable keys. Only membership is tested, so which kind
     * a key came from is not kept.
     */
    private val favoriteVodKeys: StateFlow<Set<String>> = profile.filterNotNull()
        .flatMapLatest { active ->
            combine(
                favoritesRepository.movies(active.id),
                favoritesRepository.series(active.id),
            ) { movies, series ->
                movies.map { it.stableKey }.toSet() + series.map { it.stableKey }.toSet()
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Per-category cards on the Home page. */
    val categoryCards: StateFlow<List<CategoryCard>> = combine(
        profile.filterNotNull().flatMapLatest { active -> contentDao.observeCategories(active.id) },
        allChannels,
    ) { categories, channels -> HomeMapping.categoryCards(categories, channels) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Toggles the favourite state of a Continue Watching item; episodes are skipped.
     */
    fun toggleContinueFavorite(item: ContinueItem) {
        if (item.kind == "EPISODE") return
        // The call has no effect while no profile is loaded.
        val activeId = profile.value?.id ?: return
        // Channel keys are checked against favoriteChannels. Every other non-episode kind is
        // checked against the merged VOD key set.
        val wasFavorite = if (item.kind == "CHANNEL") {
            favoriteChannels.value.any { it.stableKey == item.itemKey }
        } else {
            item.itemKey in favoriteVodKeys.value
        }
        viewModelScope.launch {
            // item.kind is passed through as the favourite type, in the same way toggleFavorite
            // passes the literal "CHANNEL".
            favoritesRepository.toggle(activeId, item.kind, item.itemKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }
}
