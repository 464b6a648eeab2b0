/*
 * Manages user profiles: it exposes the stored profile list and the active profile id held in
 * preferences, and deletes a profile together with all of its per-profile data.
 * observeActiveProfile joins these two flows, so it emits null when the stored id matches no
 * profile. addProfile and deleteProfile also move the active id, so callers need not set it
 * themselves.
 */
package com.welrolin.tv.data.repo

import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.FavoriteDao
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProgrammeDao
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.RecordingRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

@Singleton
class ProfileRepository @Inject constructor(
    private val profileDao: ProfileDao,
    private val contentDao: ContentDao,
    private val favoriteDao: FavoriteDao,
    private val recentDao: RecentDao,
    private val programmeDao: ProgrammeDao,
    private val vodDao: VodDao,
    private val recordingDao: RecordingDao,
    private val recordingRepository: RecordingRepository,
    private val prefs: AppPrefs,
) {
    val activeProfileId: Flow<Long?> = prefs.activeProfileId

    fun observeProfiles(): Flow<List<ProfileEntity>> = profileDao.observeAll()

    /**
     * Re-emits whenever either the list or the id changes; for example, a stored id of 3 with only
     * profiles 1 and 2 gives null.
     */
    fun observeActiveProfile(): Flow<ProfileEntity?> = combine(observeProfiles(), activeProfileId) { list, id ->
        list.firstOrNull { it.id == id }
    }

    suspend fun addProfile(profile: ProfileEntity): Long {
        val id = profileDao.insert(profile)
        // A newly added profile becomes the active one at once.
        prefs.setActiveProfileId(id)
        return id
    }

    suspend fun deleteProfile(profile: ProfileEntity) {
        // Read before anything is deleted, so the check uses the id that was active when the call
        // started.
        val wasActive = prefs.activeProfileId.first() == profile.id
        // Recording work for the profile is stopped and its alarms cancelled before any of its
        // rows are removed.
        recordingRepository.stopForProfileDeletion(profile.id)
        recordingRepository.cancelAlarmsForProfileDeletion(profile.id)
        profileDao.delete(profile)
        contentDao.deleteCategories(profile.id)
        contentDao.deleteChannels(profile.id)
        favoriteDao.deleteForProfile(profile.id)
        recentDao.deleteForProfile(profile.id)
        programmeDao.deleteForProfile(profile.id)
        vodDao.deleteVodCategories(profile.id)
        vodDao.deleteMovies(profile.id)
        vodDao.deleteSeries(profile.id)
        vodDao.deleteEpisodes(profile.id)
        recordingDao.deleteRecordingsForProfile(profile.id)
        recordingDao.deleteSchedulesForProfile(profile.id)
        prefs.clearSportsOverrides(profile.id)
        // Fall back to the first remaining profile (or none) when the active one was removed
        if (wasActive) {
            val next = observeProfiles().first().firstOrNull()
            prefs.setActiveProfileId(next?.id)
        }
    }

    suspend fun setActive(id: Long) {
        prefs.setActiveProfileId(id)
    }
}
