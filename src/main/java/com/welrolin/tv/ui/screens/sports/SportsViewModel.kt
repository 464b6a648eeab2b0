/*
 * Builds the Sports screen's channel rails and movie rails for the active profile, and lets the
 * user toggle favorites with a short on-screen notice. Every private flow derives from the eagerly
 * collected `profile`, so a profile switch restarts each upstream query through flatMapLatest.
 * Each rail list is rebuilt whenever any of its five inputs emits: categories, content, keywords,
 * includes or excludes. SportsFilter.matches picks the categories, and each picked category
 * becomes a rail only if it has content.
 */
package com.welrolin.tv.ui.screens.sports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.SportsMovie
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.sports.SportsFilter
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.components.favoriteToggleNotice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Read-only view-model for the Sports screen (live channels plus movies).
 * Holds no filter state of its own: the include / exclude sets and the sports
 * keywords live in `AppPrefs`. This screen only observes that state and renders
 * the matching channels and movies.
 */
@HiltViewModel
class SportsViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val contentDao: ContentDao,
    private val favoritesRepository: FavoritesRepository,
    vodDao: VodDao,
    prefs: AppPrefs,
) : ViewModel() {

    /**
     * It starts eagerly with null so the toggle methods can read the current id at once.
     * Downstream flows drop the null through filterNotNull, so they keep their empty initial
     * values until a profile arrives.
     */
    private val profile = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val categories: StateFlow<List<CategoryEntity>> = profile.filterNotNull()
        .flatMapLatest { p -> contentDao.observeCategories(p.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Category emissions act only as a trigger here. Each time the profile's category list emits,
     * the full channel list is read again with allChannels(p.id).
     */
    private val allChannels: StateFlow<List<ChannelEntity>> = profile.filterNotNull()
        .flatMapLatest { p -> contentDao.observeCategories(p.id).map { contentDao.allChannels(p.id) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * These per-profile include and exclude sets feed both the channel rails and the movie rails.
     */
    private val sportsIncludes = profile.filterNotNull().flatMapLatest { p -> prefs.sportsIncludes(p.id) }
    private val sportsExcludes = profile.filterNotNull().flatMapLatest { p -> prefs.sportsExcludes(p.id) }

    /** Categories the curated view shows: keyword matches plus force-includes,
     *  minus exclusions. */
    val rails: StateFlow<List<SportsRail>> = combine(
        categories,
        allChannels,
        prefs.sportsKeywords,
        sportsIncludes,
        sportsExcludes,
    ) { cats, channels, keywords, includes, excludes ->
        val matched = SportsFilter.matches(cats, keywords, includes, excludes)
        // Grouping once lets each matched category find its channels with a single map lookup.
        // Rail order follows the order returned by matches, not the order of the channels.
        val byCategory = channels.groupBy { it.categoryKey }
        matched.mapNotNull { cat ->
            val ch = byCategory[cat.key].orEmpty()
            // A matched category with no channels yields no rail. For example, a keyword hit on an
            // empty category is dropped.
            if (ch.isEmpty()) null else SportsRail(cat, ch)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── Movies ───────────────────────────────────────────────────────────────

    private val vodCategories: StateFlow<List<CategoryEntity>> = profile.filterNotNull()
        .flatMapLatest { p ->
            vodDao.observeVodCategories(p.id, "MOVIE").map { rows ->
                SportsFilter.vodAdapterRows(p.id, rows)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val allMovies: StateFlow<List<SportsMovie>> = profile.filterNotNull()
        .flatMapLatest { p -> vodDao.observeSportsMovies(p.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val movieRails: StateFlow<List<SportsPosterRail>> = combine(
        vodCategories,
        allMovies,
        prefs.sportsKeywords,
        sportsIncludes,
        sportsExcludes,
    ) { cats, movies, keywords, includes, excludes ->
        val matched = SportsFilter.matches(cats, keywords, includes, excludes)
        // Adult movies are removed before grouping, so a category whose movies are all adult
        // produces no rail.
        val byCategory = movies.filter { !it.isAdult }.groupBy { it.categoryKey }
        matched.mapNotNull { cat ->
            // Movies are grouped by the bare VOD category id, so strip the
            // "vod:" adapter-row prefix before looking up.
            val m = byCategory[cat.key.removePrefix(SportsFilter.VOD_KEY_PREFIX)].orEmpty()
            if (m.isEmpty()) null else SportsPosterRail(cat, m)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val notice = TransientNoticeState()
    /**
     * This is the message stream the UI observes to show the favorite-toggle notice.
     */
    val noticeMessage = notice.message

    /**
     * These keys are read only to decide which notice to show after a toggle.
     */
    private val favoriteChannelKeys: StateFlow<Set<String>> = profile.filterNotNull()
        .flatMapLatest { p -> favoritesRepository.channels(p.id) }
        .map { rows -> rows.mapTo(linkedSetOf()) { it.stableKey } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    private val favoriteMovieKeys: StateFlow<Set<String>> = profile.filterNotNull()
        .flatMapLatest { p -> favoritesRepository.movies(p.id) }
        .map { rows -> rows.mapTo(linkedSetOf()) { it.stableKey } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    fun toggleFavoriteMovie(movie: SportsMovie) {
        // If no profile has emitted yet, the method returns without toggling anything.
        val pid = profile.value?.id ?: return
        // The membership check runs before the launch, so the notice reflects the state before the
        // toggle, not the repository's later update.
        val wasFavorite = movie.stableKey in favoriteMovieKeys.value
        viewModelScope.launch {
            favoritesRepository.toggle(pid, "MOVIE", movie.stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }

    fun toggleFavorite(channel: ChannelEntity) {
        // Unlike the movie toggle, this uses the channel's own profileId, so it does not wait for
        // the active profile to load.
        val wasFavorite = channel.stableKey in favoriteChannelKeys.value
        viewModelScope.launch {
            favoritesRepository.toggle(channel.profileId, "CHANNEL", channel.stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite))
        }
    }
}
