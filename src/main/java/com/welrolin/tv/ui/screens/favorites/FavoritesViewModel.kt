/*
 * Supplies the favorites screen with the active profile's favorite channels, movies and series as
 * state flows, and drops items from those favorites. The active profile is collected eagerly into
 * one shared state flow, and each list re-queries the favorites repository for that profile's id
 * whenever it changes. Each unfavorite method calls the repository toggle for the item, then shows
 * a brief notice through one shared notice state.
 */
package com.welrolin.tv.ui.screens.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.components.favoriteToggleNotice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val favoritesRepository: FavoritesRepository,
) : ViewModel() {
    /**
     * Starts as null until the repository emits; the lists below skip null, so they stay empty
     * until a profile is known.
     */
    private val profile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * flatMapLatest cancels the previous profile's query when the active profile changes, so only
     * the newest profile's query feeds the list.
     */
    val favoriteChannels: StateFlow<List<ChannelEntity>> = profile
        .filterNotNull()
        .flatMapLatest { favoritesRepository.channels(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val favoriteMovies: StateFlow<List<MovieEntity>> = profile
        .filterNotNull()
        .flatMapLatest { favoritesRepository.movies(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val favoriteSeries: StateFlow<List<SeriesEntity>> = profile
        .filterNotNull()
        .flatMapLatest { favoritesRepository.series(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Unlike the lists, this keeps null, which maps to false.
     */
    val isXtream: StateFlow<Boolean> = profile
        .map { it?.type == ProfileType.XTREAM }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val notice = TransientNoticeState()
    val noticeMessage: StateFlow<String?> = notice.message

    fun unfavoriteChannel(channel: ChannelEntity) {
        viewModelScope.launch {
            // Uses the entity's own profileId rather than the active profile's id, with a fixed
            // string naming the kind of item.
            favoritesRepository.toggle(channel.profileId, "CHANNEL", channel.stableKey)
            // wasFavorite is always true because these items come from favorites lists; the notice
            // appears only after toggle has returned.
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite = true))
        }
    }

    fun unfavoriteMovie(movie: MovieEntity) {
        viewModelScope.launch {
            favoritesRepository.toggle(movie.profileId, "MOVIE", movie.stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite = true))
        }
    }

    fun unfavoriteSeries(series: SeriesEntity) {
        viewModelScope.launch {
            favoritesRepository.toggle(series.profileId, "SERIES", series.stableKey)
            notice.show(viewModelScope, favoriteToggleNotice(wasFavorite = true))
        }
    }
}
