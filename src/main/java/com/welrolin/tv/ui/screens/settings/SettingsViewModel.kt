package com.welrolin.tv.ui.screens.settings

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.pm.PackageInfoCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.epg.EpgRefreshResult
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.budgetExhausted
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.PipelineError
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.RefreshResult
import com.welrolin.tv.data.repo.VodRefreshResult
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.data.update.UpdateChecker
import com.welrolin.tv.data.update.UpdatePolicy
import com.welrolin.tv.data.update.UpdateStatus
import com.welrolin.tv.data.xtream.StreamFormat
import com.welrolin.tv.recording.RecordScheduler
import com.welrolin.tv.ui.components.RECORDING_IN_PROGRESS_NOTICE
import com.welrolin.tv.ui.components.RECORDING_STOPPED_NOTICE
import com.welrolin.tv.ui.components.TransientNoticeState
import com.welrolin.tv.ui.screens.livetv.appSinkUsableBytes
import com.welrolin.tv.ui.screens.livetv.formatDurationShort
import com.welrolin.tv.ui.screens.settings.cancelSchedule as cancelScheduleNow
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val profileRepository: ProfileRepository,
    private val contentRepository: ContentRepository,
    private val epgRepository: EpgRepository,
    private val vodRepository: VodRepository,
    internal val recordingRepository: RecordingRepository,
    private val recordScheduler: RecordScheduler,
    private val profileDao: ProfileDao,
    internal val contentDao: ContentDao,
    internal val vodDao: VodDao,
    private val recordingDao: RecordingDao,
    private val recentDao: RecentDao,
    internal val prefs: AppPrefs,
    private val updateChecker: UpdateChecker,
) : ViewModel() {

    // ── Update check ───────────────────────────────────────────────────────

    private val _updateStatus = MutableStateFlow<UpdateStatus>(UpdateStatus.Unknown)
    val updateStatus: StateFlow<UpdateStatus> = _updateStatus

    // True while an update check is in flight.
    private val _updateChecking = MutableStateFlow(false)
    val updateChecking: StateFlow<Boolean> = _updateChecking

    /**
     * Reads as true until the stored preference loads.
     */
    val updateCheckEnabled: StateFlow<Boolean> = prefs.updateCheckEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    // The installed app's version code (0 on an unreadable package).
    private val installedVersionCode: Long = try {
        PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0),
        )
    } catch (_: Throwable) {
        0L
    }

    /**
     * Auto-check at startup, gated by the enabled flag and the time of the last successful check.
     */
    init {
        // Startup auto-check: runs only when enabled and the update policy allows it.
        viewModelScope.launch {
            val enabled = prefs.updateCheckEnabled.first()
            val last = prefs.lastUpdateCheckAtMs.first()
            if (UpdatePolicy.shouldCheck(System.currentTimeMillis(), last, enabled)) {
                runUpdateCheck(recordTimestamp = true)
            }
        }
    }

    /** Manual check from the Settings row — always runs, gate bypassed. */
    fun checkForUpdatesNow() {
        viewModelScope.launch { runUpdateCheck(recordTimestamp = true) }
    }

    /** The automatic update checks setting. Turning it off resets the status. */
    fun setUpdateCheckEnabled(enabled: Boolean) {
        viewModelScope.launch {
            prefs.setUpdateCheckEnabled(enabled)
            // Only turning the setting off touches the status, so a stale result is not left on
            // screen. Turning it back on does not start a check.
            if (!enabled) _updateStatus.value = UpdateStatus.Unknown
        }
    }

    /**
     * The finally block clears the in-flight flag on every exit, including a thrown fetch or a
     * cancelled scope. Without it the checking indicator could stay on for good.
     */
    private suspend fun runUpdateCheck(recordTimestamp: Boolean) {
        _updateChecking.value = true
        try {
            val manifest = updateChecker.fetch()
            _updateStatus.value = when {
                manifest == null -> UpdateStatus.Unknown // failed fetch: say nothing
                else -> UpdatePolicy.compare(installedVersionCode, manifest)
            }
            // Stamp the gate only for a check that fetched a manifest —
            // a failed fetch must not suppress the next attempt.
            if (recordTimestamp && manifest != null) {
                prefs.setLastUpdateCheckAtMs(System.currentTimeMillis())
            }
        } finally {
            _updateChecking.value = false
        }
    }

    val profiles = profileRepository.observeProfiles()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val activeProfileId = profileRepository.activeProfileId
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The active profile entity — source of truth for the per-profile EPG override. */
    val activeProfile = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The active profile's live categories, then its MOVIE categories as "vod:" rows.
     */
    val sportsCategories: StateFlow<List<CategoryEntity>> =
        activeProfile.filterNotNull()
            .flatMapLatest { profile ->
                combine(
                    contentDao.observeCategories(profile.id),
                    vodDao.observeVodCategories(profile.id, "MOVIE"),
                ) { live, vod -> combineSportsCategories(profile, live, vod) }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The user's stream-format choice. */
    val streamFormat = prefs.streamFormat
        .stateIn(viewModelScope, SharingStarted.Eagerly, StreamFormat.TS)

    // Live-TV refresh state.
    var refreshState by mutableStateOf<RefreshUiState>(RefreshUiState.Idle)
        private set

    /** Last refresh error for the active profile. */
    val lastRefreshError = forActiveProfile(contentRepository.lastRefreshError)

    /** Last XMLTV error for the active profile. */
    val lastEpgError = forActiveProfile(epgRepository.lastEpgError)

    /** Last VOD catalogue error for the active profile. */
    val lastVodError = forActiveProfile(vodRepository.lastVodError)

    // ── Recordings ─────────────────────────────────────────────────────────

    /** Recorded streams for the active profile. */
    val recordings = activeProfile.filterNotNull()
        .flatMapLatest { recordingRepository.observeRecordings(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Scheduled recordings for the active profile. */
    val schedules = activeProfile.filterNotNull()
        .flatMapLatest { recordingRepository.observeSchedules(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Id of the running recording, or null — drives Stop affordances. */
    val activeRecordingId = recordingRepository.activeRecordingId

    /** Last recording error for the active profile. */
    val lastRecordingError = forActiveProfile(recordingRepository.lastRecordingError)

    /** True when recordings cannot be scheduled on this device. */
    val schedulingUnavailable = recordScheduler.schedulingUnavailable

    /** The user-picked recording-storage tree URI, or null = default app storage. */
    val recordingTreeUri = prefs.recordingTreeUri
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Short transient confirmations for recording actions.
    internal val notice = TransientNoticeState()

    val noticeMessage: StateFlow<String?> = notice.message

    // Storage-grant probe; replaceable in tests.
    internal var treeGrantProbe: (String) -> Boolean =
        { uri -> isTreeGrantValid(context, uri) }

    // Bumped to re-run the grant probe.
    private val grantProbeTick = MutableStateFlow(0)

    // Whether the stored tree URI still has a valid grant, probed on the IO dispatcher.
    val recordingGrantValid: StateFlow<Boolean> =
        combine(prefs.recordingTreeUri, grantProbeTick) { uri, _ -> uri }
            .map { uri -> uri != null && treeGrantProbe(uri) }
            .flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Free-space probe for app storage; replaceable in tests. Null = unknown.
    internal var appSinkBytesProbe: () -> Long? = { appSinkUsableBytes(context) }

    /**
     * Null until the first probe finishes, and also when the probe reports the size as unknown.
     */
    private val _appSinkFreeBytes = MutableStateFlow<Long?>(null)
    val appSinkFreeBytes: StateFlow<Long?> = _appSinkFreeBytes

    private val _fgsBudgetLine = MutableStateFlow<String?>(null)
    val fgsBudgetLine: StateFlow<String?> = _fgsBudgetLine

    /**
     * This block must stay below the properties it touches. Kotlin runs property initializers and
     * init blocks in declaration order, so moving it up would make it read those fields before
     * they are set.
     */
    init {
        refreshFgsBudget()
        refreshStorageState()
    }

    /**
     * Errors are tagged with the profile that produced them. One is shown only while that profile
     * is active, so switching profiles hides another profile's failure instead of showing it under
     * the wrong one.
     */
    private fun forActiveProfile(errors: StateFlow<PipelineError?>): StateFlow<String?> =
        combine(errors, activeProfile) { err, profile ->
            if (err != null && err.profileId == profile?.id) err.message else null
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Re-probes the tree grant and re-reads the app-storage free space
     * on the IO dispatcher. */
    fun refreshStorageState() {
        // The tick must change to make combine emit again with an unchanged URI, because a
        // StateFlow drops an equal value. Incrementing it also makes a probe assigned after
        // construction take effect, since the map lambda reads treeGrantProbe on every emission.
        grantProbeTick.value += 1
        viewModelScope.launch {
            _appSinkFreeBytes.value = withContext(Dispatchers.IO) { appSinkBytesProbe() }
        }
    }

    /** Re-reads the remaining foreground-service budget. */
    fun refreshFgsBudget() {
        // Only shown on API 35 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
        viewModelScope.launch {
            _fgsBudgetLine.value =
                remainingBudgetLine(prefs.remainingFgsBudgetMs())
        }
    }

    /** Persists the chosen recording-storage tree URI. */
    fun setRecordingTree(uriString: String) {
        viewModelScope.launch {
            prefs.setRecordingTreeUri(uriString)
            // The note is set only after the URI has been written to prefs, so it never runs ahead
            // of the stored choice.
            recordingStorageState = RefreshUiState.Done(
                "Recordings will be written to the chosen storage",
            )
        }
    }

    /** Explicit "use app storage" choice — clears any chosen tree. */
    fun useAppStorage() {
        viewModelScope.launch {
            prefs.setRecordingTreeUri(null)
            recordingStorageState = RefreshUiState.Done(
                "Recordings will be written to app storage",
            )
        }
    }

    /** "Recordings storage" notes for storage-decision outcomes reported by the UI. */
    fun reportNoStoragePicker() {
        // These notes go to recordingStorageState, which the init block never touches, so it can
        // be declared below it.
        recordingStorageState = RefreshUiState.Done(
            "This device has no storage picker — recordings stay in app storage",
        )
    }

    fun reportGrantNotPersistable() {
        recordingStorageState = RefreshUiState.Done(
            "That storage device didn't grant lasting access — recordings stay in app storage",
        )
    }

    /** Dedicated "Recordings storage" note for the storage decision — never
     * the shared recording notice. */
    var recordingStorageState by mutableStateOf<RefreshUiState>(RefreshUiState.Idle)
        private set

    /** Asks for exact-alarm access. */
    fun requestExactAlarmAccess() {
        // The permission state is re-read right after the request returns.
        recordScheduler.requestExactAlarmAccess()
        // Re-read the permission state now.
        recordScheduler.refreshPermissionState()
    }

    /** Stops the running recording, if any. */
    fun stopActiveRecording() {
        viewModelScope.launch {
            // The running id is read when the coroutine runs. If nothing is recording, it returns
            // with no notice.
            val id = recordingRepository.activeRecordingId.value ?: return@launch
            recordingRepository.stop(id)
            notice.show(viewModelScope, RECORDING_STOPPED_NOTICE)
            // The budget line is read again after the stop, so the figure shown follows the
            // stopped recording.
            refreshFgsBudget()
        }
    }

    /** Cancels a pending schedule (SettingsViewModelCancelSchedule.kt). */
    fun cancelSchedule(schedule: ScheduledRecordingEntity) {
        viewModelScope.launch { cancelScheduleNow(schedule) }
    }

    /**
     * Deletion gate: an in-progress recording is never deletable here — a
     * notice is shown instead.
     *
     * @return true when the recording may be deleted.
     */
    fun requestDeleteRecording(recording: RecordingEntity): Boolean =
        if (recording.status == "RECORDING") {
            notice.show(viewModelScope, RECORDING_IN_PROGRESS_NOTICE)
            false
        } else {
            true
        }

    /**
     * Deletes the recording row and its recent entry, then its file, and
     * reports whether the file could be removed.
     */
    fun deleteRecording(recording: RecordingEntity) {
        viewModelScope.launch {
            // The database row and its recent entry go first. The file is deleted afterwards, off
            // the main thread.
            recordingDao.deleteRecording(recording.id)
            // Recent entries for recordings are keyed "rec:<id>", for example "rec:42" for
            // recording id 42.
            recentDao.deleteFor(
                recording.profileId,
                "RECORDING",
                "rec:${recording.id}",
            )
            // The row is already gone; a file that could not be deleted is
            // reported rather than rolled back.
            val deleted = withContext(Dispatchers.IO) { fileGone(recording) }
            notice.show(
                viewModelScope,
                if (deleted) {
                    "Deleted: ${recording.title}"
                } else {
                    "Removed: ${recording.title} — the file could not be deleted"
                },
            )
            // Deleting the file frees app storage, so the free-space figure is read again.
            refreshStorageState()
        }
    }

    fun refreshNow() {
        if (refreshState == RefreshUiState.Working) return
        viewModelScope.launch {
            // The active profile is read straight from the repository rather than from
            // activeProfile.value. The eagerly started state can still hold its initial null just
            // after launch. With no active profile the state is left unchanged.
            val profile = profileRepository.observeActiveProfile().first() ?: return@launch
            refreshState = RefreshUiState.Working
            // Working is set only once a profile is found. A missing profile leaves the state as
            // it was and starts no refresh.
            refreshState = when (val result = contentRepository.refresh(profile)) {
                is RefreshResult.Success ->
                    RefreshUiState.Done("Refreshed — ${result.channelCount} channels")
                is RefreshResult.Failure ->
                    RefreshUiState.Done("Refresh failed: ${result.message} (previous data kept)")
            }
        }
    }

    /** Persist the per-profile XMLTV override; blank clears it. */
    fun saveEpgOverride(url: String) {
        viewModelScope.launch {
            // Unlike the refresh actions, this reads the cached state. A save made before the
            // active profile has loaded is dropped without notice.
            val profile = activeProfile.value ?: return@launch
            // Whitespace-only input trims to empty and is stored as null, which clears the
            // override.
            profileDao.setEpgOverride(profile.id, url.trim().ifEmpty { null })
        }
    }

    /** Manual XMLTV refresh state for the active profile. */
    var epgRefreshState by mutableStateOf<RefreshUiState>(RefreshUiState.Idle)
        private set

    fun refreshEpgNow() {
        if (epgRefreshState == RefreshUiState.Working) return
        viewModelScope.launch {
            val profile = profileRepository.observeActiveProfile().first() ?: return@launch
            epgRefreshState = RefreshUiState.Working
            // Skipped means a refresh was already under way. Its result will replace the guide, so
            // this one reports that instead of a count.
            epgRefreshState = when (val r = epgRepository.refresh(profile)) {
                is EpgRefreshResult.Success -> {
                    // Notes list only the non-zero counts. For example, 120 programmes with 3
                    // skipped and 0 dropped gives "EPG refreshed — 120 programmes (3 entries
                    // skipped)". With both counts at zero, no parentheses are added.
                    val notes = buildList {
                        if (r.skippedCount > 0) add("${r.skippedCount} entries skipped")
                        if (r.derivationDroppedCount > 0) {
                            add("${r.derivationDroppedCount} with no derivable end")
                        }
                    }
                    RefreshUiState.Done(
                        "EPG refreshed — ${r.programmeCount} programmes" +
                            if (notes.isEmpty()) "" else " (${notes.joinToString(", ")})",
                    )
                }
                is EpgRefreshResult.Failure ->
                    RefreshUiState.Done("EPG refresh failed: ${r.message} (previous guide kept)")
                // Skipped is matched as an object, not with is, because it has no fields.
                EpgRefreshResult.Skipped -> RefreshUiState.Done(
                    "EPG refresh already running — its result will apply",
                )
            }
        }
    }

    /** Manual VOD catalogue refresh state for the active profile. */
    var vodRefreshState by mutableStateOf<RefreshUiState>(RefreshUiState.Idle)
        private set

    fun refreshVodNow() {
        if (vodRefreshState == RefreshUiState.Working) return
        viewModelScope.launch {
            val profile = profileRepository.observeActiveProfile().first() ?: return@launch
            vodRefreshState = RefreshUiState.Working
            vodRefreshState = when (val r = vodRepository.refresh(profile)) {
                is VodRefreshResult.Success ->
                    RefreshUiState.Done("Refreshed — ${r.movieCount} movies, ${r.seriesCount} series")
                is VodRefreshResult.Failure ->
                    RefreshUiState.Done("VOD refresh failed: ${r.message} (previous catalogue kept)")
            }
        }
    }

    // Custom sports keywords.
    val sportsKeywords: StateFlow<List<String>> = prefs.sportsKeywords
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppPrefs.DEFAULT_SPORTS_KEYWORDS)

    /** Per-profile sports include/exclude overrides for categories. */
    val sportsIncludes = activeProfile.filterNotNull()
        .flatMapLatest { prefs.sportsIncludes(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val sportsExcludes = activeProfile.filterNotNull()
        .flatMapLatest { prefs.sportsExcludes(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    fun addSportsKeyword(keyword: String) {
        val word = keyword.trim()
        if (word.isEmpty()) return
        viewModelScope.launch {
            val current = prefs.sportsKeywords.first()
            // The duplicate check ignores case, so "Tennis" is not added when "tennis" is already
            // stored.
            if (current.any { it.equals(word, ignoreCase = true) }) return@launch
            prefs.setSportsKeywords(current + word)
        }
    }

    fun removeSportsKeyword(keyword: String) {
        viewModelScope.launch {
            val current = prefs.sportsKeywords.first()
            // Removal matches exactly and drops only the first equal entry, so the caller must
            // pass the stored spelling.
            prefs.setSportsKeywords(current - keyword)
        }
    }

    fun resetSportsKeywords() {
        viewModelScope.launch {
            prefs.setSportsKeywords(AppPrefs.DEFAULT_SPORTS_KEYWORDS)
        }
    }

    /** Cycle a category's override: auto -> forced on -> forced off -> auto. */
    fun cycleSportsOverride(categoryKey: String) {
        viewModelScope.launch {
            val pid = activeProfileId.value ?: return@launch
            val includes = prefs.sportsIncludes(pid).first()
            val excludes = prefs.sportsExcludes(pid).first()
            // The include set is checked first, so a key in both sets counts as forced on. The
            // value passed on means: true forces on, false forces off, null follows the keywords.
            val next = when (categoryKey) {
                in includes -> false   // forced on -> forced off
                in excludes -> null    // forced off -> follow keywords
                else -> true           // auto -> forced on
            }
            prefs.setSportsInclude(pid, categoryKey, next)
        }
    }

    fun setActive(id: Long) {
        viewModelScope.launch { profileRepository.setActive(id) }
    }

    fun delete(profile: ProfileEntity) {
        viewModelScope.launch { profileRepository.deleteProfile(profile) }
    }

    fun toggleStreamFormat() {
        viewModelScope.launch {
            // Any format other than TS switches to TS, so the toggle always settles on one of the
            // two.
            val next = if (streamFormat.value == StreamFormat.TS) StreamFormat.HLS else StreamFormat.TS
            prefs.setStreamFormat(next)
        }
    }
}

/** True while [uri] still holds a persisted write grant and its tree can be written. */
internal fun isTreeGrantValid(context: Context, uri: String): Boolean {
    val tree = Uri.parse(uri)
    val granted = context.contentResolver.persistedUriPermissions
        .any { it.uri == tree && it.isWritePermission }
    return granted && DocumentFile.fromTreeUri(context, tree)?.canWrite() == true
}

/** The Settings line for the foreground-service budget left in the rolling day. */
internal fun remainingBudgetLine(remainingMs: Long): String =
    if (budgetExhausted(remainingMs)) {
        "Background recording time left today: ${formatDurationShort(remainingMs)} — too little to start a recording"
    } else {
        "Background recording time left today: ${formatDurationShort(remainingMs)} of ${formatDurationShort(AppPrefs.FGS_BUDGET_MS)}"
    }

/** The notice after a schedule is cancelled; a RUNNING one has just had its recording stopped. */
internal fun scheduleCancelNotice(status: String, title: String): String =
    if (status == "RUNNING") "Recording stopped and schedule cancelled: $title" else "Schedule cancelled: $title"
