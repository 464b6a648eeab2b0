package com.welrolin.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * App-level ViewModel exposing profile state.
 *
 * Refreshes content, EPG and VOD whenever the active profile changes, and
 * periodically rechecks whether the EPG of the active profile is stale.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val contentRepository: ContentRepository,
    private val epgRepository: EpgRepository,
    private val vodRepository: VodRepository,
) : ViewModel() {

    /**
     * Null means not yet loaded, unlike an empty list. Eager sharing starts collection at
     * construction.
     */
    val profiles: StateFlow<List<ProfileEntity>?> = profileRepository.observeProfiles()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null until the first emission or while no profile is active.
     */
    val activeProfile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    internal val epgCadenceJob: Job

    init {
        // Refresh on profile change. Keyed on (id, isFirstSync) so the first
        // sync for a brand-new profile fires even though the id is constant.
        viewModelScope.launch {
            activeProfile
                .filterNotNull()
                .distinctUntilChangedBy { profile -> profile.id to (profile.lastRefreshedAt == null) }
                .collect { profile ->
                    contentRepository.refreshIfStale(profile)
                    // The three refreshes run in order per emission. A profile change arriving
                    // meanwhile is conflated by StateFlow to its latest value.
                    epgRepository.refreshIfStale(profile)
                    vodRepository.refreshIfStale(profile)
                }
        }
        // Periodic EPG staleness check.
        epgCadenceJob = viewModelScope.launch {
            epgCadenceLoop(epgCadenceIntervalMs, ::runEpgCadenceCheck)
        }
    }

    internal suspend fun runEpgCadenceCheck() {
        // With no active profile this tick is skipped; the loop keeps running.
        val profile = activeProfile.value ?: return
        epgRepository.refreshIfStale(profile)
    }

    companion object {
        /**
         * Read once when the loop launches in init, so a later change only affects view models
         * created afterwards. 3,600,000 ms.
         */
        internal var epgCadenceIntervalMs: Long = EPG_CADENCE_INTERVAL_MS // 1h
    }
}
