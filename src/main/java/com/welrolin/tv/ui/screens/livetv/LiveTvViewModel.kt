package com.welrolin.tv.ui.screens.livetv

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.RecentEntity
import com.welrolin.tv.data.epg.EpgLookup
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.RecordResult
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.player.PlayerController
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.recording.RecordingService
import com.welrolin.tv.ui.components.RECORDING_STOPPED_NOTICE
import com.welrolin.tv.ui.components.TransientNoticeState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Live TV state. OWNS the shared [com.welrolin.tv.player.PlayerController] via a [PlayerLease] — it is
 * the screen that drives actual tuning.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@HiltViewModel
class LiveTvViewModel @Inject constructor(
    playerManager: PlayerManager,
    profileRepository: ProfileRepository,
    internal val contentDao: ContentDao,
    private val favoritesRepository: FavoritesRepository,
    private val recentDao: RecentDao,
    internal val epgLookup: EpgLookup,
    private val epgRepository: EpgRepository,
    /** DVR: start/stop/schedule recordings. */
    internal val recordingRepository: RecordingRepository,
    prefs: AppPrefs,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Acquired for this ViewModel's whole lifetime and released only in onCleared.
     */
    private val lease: PlayerManager.PlayerLease = playerManager.acquire("livetv")

    /** The shared player controller held through this screen's lease. */
    val playerController: PlayerController get() = lease.controller

    /**
     * Starts as null. Downstream flows use filterNotNull, so they emit nothing until a profile
     * arrives.
     */
    val activeProfile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Categories of the active profile. */
    val categories: StateFlow<List<CategoryEntity>> = activeProfile
        .filterNotNull()
        .flatMapLatest { profile -> contentDao.observeCategories(profile.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Selected category key; null = "All". */
    val selectedCategoryKey = MutableStateFlow<String?>(null)

    /** Channels for the selected category. */
    val channels: StateFlow<List<ChannelEntity>> = combine(
        activeProfile.filterNotNull(), selectedCategoryKey,
    ) { profile, category -> profile.id to category }
        .flatMapLatest { (profileId, category) ->
            if (category == null) contentDao.observeAllChannels(profileId)
            else contentDao.observeChannels(profileId, category)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The channel currently tuned into the player. */
    internal val _currentChannel = MutableStateFlow<ChannelEntity?>(null)
    val currentChannel: StateFlow<ChannelEntity?> = _currentChannel

    /** Banner overlay, shown on every tune. */
    private val _bannerVisible = MutableStateFlow(false)
    val bannerVisible: StateFlow<Boolean> = _bannerVisible

    /** Typed channel-number digits (numeric keypad entry). */
    private val _digitBuffer = MutableStateFlow("")
    val digitBuffer: StateFlow<String> = _digitBuffer

    /** Bumps on every tune, so the screen can re-key its banner auto-hide on each zap. */
    private val _tuneCount = MutableStateFlow(0)
    val tuneCount: StateFlow<Int> = _tuneCount

    /** Pause-on-live: freezes/resumes the stream (live has no timeline to seek on). */
    private val _paused = MutableStateFlow(false)
    val paused: StateFlow<Boolean> = _paused

    /**
     * The player is switched first and the flag is flipped afterwards. The flag tells whether play
     * or pause is called.
     */
    fun togglePause() {
        val player = playerController.player
        if (_paused.value) player.play() else player.pause()
        _paused.value = !_paused.value
    }

    // ── EPG ───────────────────────────────────────────────────────────────────

    /** Now/Next for the banner; cleared on tune so stale info never lingers over the new stream. */
    private val _bannerEpg = MutableStateFlow<EpgLookup.NowNext?>(null)
    val bannerEpg: StateFlow<EpgLookup.NowNext?> = _bannerEpg

    private var bannerEpgJob: Job? = null

    internal fun loadBannerEpg(channel: ChannelEntity) {
        // Cancels the previous lookup and clears the banner first, so a late result for the old
        // channel cannot overwrite the new one.
        bannerEpgJob?.cancel()
        _bannerEpg.value = null
        bannerEpgJob = viewModelScope.launch {
            _bannerEpg.value = epgLookup.nowNext(channel.profileId, channel.tvgId)
        }
    }

    // ── Recording ─────────────────────────────────────────────────────────────

    /** Channel the record sheet is open for (null = closed). */
    private val _recordSheetChannel = MutableStateFlow<ChannelEntity?>(null)
    val recordSheetChannel: StateFlow<ChannelEntity?> = _recordSheetChannel

    /** The SAF output tree picked for recordings; null when none is picked. */
    val recordingTreeUri: StateFlow<String?> =
        prefs.recordingTreeUri.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The live recording's id while one runs (any screen); null when idle. */
    val activeRecordingId: StateFlow<Long?> = recordingRepository.activeRecordingId

    /** Channel name of the live recording — the persistent "● REC channel" pill label. */
    val activeRecordingChannelName: StateFlow<String?> = combine(
        activeProfile.filterNotNull(), recordingRepository.activeRecordingId, ProfileRecordingPair(),
    ).transformLatest { RecordingNameSwitch(this@LiveTvViewModel)(this, it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // ── Guide grid ────────────────────────────────────────────────────────────

    /** Full-screen Guide grid open? */
    val guideOpen = MutableStateFlow(false)

    /** Guide's own category selection (independent of the banner/list filter). */
    val guideCategoryKey = MutableStateFlow<String?>(null)

    /** Start of the visible 2h guide window (floored to the half-hour). 0 = not initialized. */
    val guideWindowStartMs = MutableStateFlow(0L)

    /** Furthest programme end we hold for the active profile — the forward page edge. */
    private val guideMaxEndMs: StateFlow<Long> = MaxEndFlow(
        combine(
            guideOpen,
            activeProfile.filterNotNull(),
            // Includes the refresh tick so a refresh that lands programme rows pushes the edge.
            epgRepository.refreshTick,
            GuideMaxEndPair(),
        ),
        this,
    ).stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    /** The grid data, live-updating while open: the guide category's channels and the window's programmes. */
    val guideData: StateFlow<GuideData> = combine(
        guideOpen,
        activeProfile.filterNotNull(),
        guideCategoryKey,
        guideWindowStartMs,
        epgRepository.refreshTick,
        GuideQueryFactory(),
    ).flatMapLatest { query ->
        if (!query.open || query.windowStartMs == 0L) {
            // A closed guide or an uninitialized window (0) yields an empty grid and runs no
            // channel or programme queries.
            flowOf(GuideData(rows = emptyList(), windowStartMs = 0L, windowEndMs = 0L))
        } else {
            // The window is always 2 h (7,200,000 ms), so a start of 20:00 gives an end of 22:00.
            GuideDataFlow(
                if (query.categoryKey == null) contentDao.observeAllChannels(query.profileId)
                else contentDao.observeChannels(query.profileId, query.categoryKey),
                query,
                this,
            )
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        GuideData(rows = emptyList(), windowStartMs = 0L, windowEndMs = 0L),
    )

    // ── Record now / schedule ─────────────────────────────────────────────────

    /** Opens the record sheet for the tuned channel. */
    fun openRecordSheet() { _recordSheetChannel.value = _currentChannel.value }

    fun dismissRecordSheet() = run { _recordSheetChannel.value = null }

    /** Sheet → Start: record [channel] for [durationMs]. */
    fun startRecordNow(channel: ChannelEntity, durationMs: Long) {
        // Closes the sheet before the asynchronous start, so the sheet never waits on the
        // repository.
        _recordSheetChannel.value = null
        viewModelScope.launch {
            // With no active profile, nothing starts and no notice is shown.
            val profile = activeProfile.value ?: return@launch
            val result = recordingRepository.startNow(profile, channel, durationMs)
            notice.show(
                viewModelScope,
                when (result) {
                    is RecordResult.Started -> "Recording ${channel.name} for " +
                        formatDurationShort(durationMs) + (result.warning?.let { " — $it" } ?: "")
                    is RecordResult.Rejected -> result.message
                },
            )
        }
    }

    /** Sheet "Stop recording" / banner REC-chip tap — explicit manual stop. */
    fun stopRecording() {
        _recordSheetChannel.value = null
        viewModelScope.launch {
            // The active id is read when the coroutine runs. With none active, it stops nothing
            // and shows no notice.
            val id = recordingRepository.activeRecordingId.value ?: return@launch
            recordingRepository.stop(id)
            notice.show(viewModelScope, RECORDING_STOPPED_NOTICE)
        }
    }

    /** Guide preview-panel Record card: start-now, or schedule when not-yet-live. */
    fun offerRecord(channel: ChannelEntity, programme: ProgrammeEntity) {
        viewModelScope.launch {
            val profile = activeProfile.value ?: return@launch
            // Read once so the scheduling check, the duration and the notice all see the same
            // instant.
            val now = System.currentTimeMillis()
            val duration = recordNowDurationMs(programme.endMs, now)
            val result = if (canScheduleProgramme(programme.startMs, now)) {
                recordingRepository.schedule(profile, channel, programme)
            } else {
                // The start-now length is capped at 19,800,000 ms (5 h 30 min). recordCapSuffix
                // gets the uncapped duration with the same cap.
                recordingRepository.startNow(
                    profile, channel, duration.coerceAtMost(RecordingService.MAX_RECORDING_MS),
                )
            }
            notice.show(
                viewModelScope,
                when (result) {
                    is RecordResult.Started -> (
                        if (canScheduleProgramme(programme.startMs, now)) "Scheduled: ${programme.title}"
                        else "Recording ${programme.title}" +
                            recordCapSuffix(duration, RecordingService.MAX_RECORDING_MS)
                        ) + (result.warning?.let { " — $it" } ?: "")
                    is RecordResult.Rejected -> result.message
                },
            )
        }
    }

    init {
        // Tune the channel passed as a nav argument; otherwise (or if it no longer exists) the first
        // channel of the first category, falling back to the first of all channels.
        val argChannelId: Long = savedStateHandle["channelId"] ?: -1L
        viewModelScope.launch {
            val profile = activeProfile.filterNotNull().first()
            // A negative id means no nav argument. An id that no longer exists gives null and
            // falls back to the resume channel.
            val argChannel = if (argChannelId < 0) null else contentDao.byId(profile.id, argChannelId)
            // Fallback order: first channel of the first category, then the first of all channels.
            // If there are no channels, nothing is tuned.
            val firstCategory = contentDao.observeCategories(profile.id).first().firstOrNull()
            val resumeChannel = firstCategory?.let { cat ->
                contentDao.observeChannels(profile.id, cat.key).first().firstOrNull()
            } ?: contentDao.allChannels(profile.id).firstOrNull()
            (argChannel ?: resumeChannel)?.let { tune(it) }
        }
        // Keep the guide's category valid as the category list changes.
        viewModelScope.launch {
            categories.collect { list ->
                val current = guideCategoryKey.value
                // Resets only when a chosen key has vanished. A null key ("All") is kept, and an
                // empty list resets the key to null.
                if (current != null && list.none { it.key == current }) guideCategoryKey.value = list.firstOrNull()?.key
            }
        }
        // After each EPG refresh (skipping the current value), reload the banner's Now/Next.
        viewModelScope.launch {
            // The tick holds a current value, which drop(1) skips; a refresh with nothing tuned
            // reloads nothing.
            epgRepository.refreshTick.drop(1).collect { _currentChannel.value?.let { loadBannerEpg(it) } }
        }
    }

    /** True after the user pages the window manually. */
    private var guideUserPagedManually = false

    /** Opens the guide at the current half hour in the CURRENT (or first) category, refreshing if stale. */
    fun openGuide() {
        // Guide opens at the category of the channel currently being watched;
        // first visit (nothing tuned) falls back to the first bucket.
        guideCategoryKey.value = _currentChannel.value?.categoryKey ?: categories.value.firstOrNull()?.key
        // Clears manual mode, so clock ticks may advance the window again.
        guideUserPagedManually = false
        // Floored to the half hour, so 20:47 opens at 20:30.
        guideWindowStartMs.value = floorToHalfHour(System.currentTimeMillis())
        guideOpen.value = true
        // Refreshes only when a profile is already known. It runs alongside the guide opening and
        // does not block it.
        viewModelScope.launch { activeProfile.value?.let { epgRepository.refreshIfStale(it) } }
    }

    fun closeGuide() { guideOpen.value = false }
    fun guideSelectCategory(key: String) {
        guideCategoryKey.value = key
    }

    /** Paging — step by half hours fwd/back, clamped. Switches to manual mode. */
    fun guideShiftWindow(halfHours: Int) {
        // A window of 0 means the guide was never opened, so paging is ignored.
        if (guideWindowStartMs.value == 0L) return
        guideUserPagedManually = true
        // halfHours * 1_800_000L is computed as Long, so -2 moves the window back exactly 1 h
        // before clamping.
        guideWindowStartMs.value = clampGuideWindowStart(
            guideWindowStartMs.value + halfHours * 1_800_000L,
            System.currentTimeMillis(),
            guideMaxEndMs.value,
        )
    }

    /** Clock tick from the screen: moves the 2h window to the current half hour when it should advance. */
    fun guideClockTick(nowMs: Long) {
        val start = guideWindowStartMs.value
        // Passes the manual-paging flag, so a window the user moved is not pulled back to now by
        // this check alone.
        if (shouldAdvanceGuideWindow(nowMs, start, start + 7_200_000L, guideUserPagedManually)) {
            guideWindowStartMs.value = floorToHalfHour(nowMs)
        }
    }

    // ── Tuning ────────────────────────────────────────────────────────────────

    /** Tunes [channel]: swaps the stream on the single player, updates Recents + banner state. */
    fun tune(channel: ChannelEntity) {
        // Steps run in this order: state first, then the stream, then Now/Next. Changing
        // selectedCategoryKey re-queries `channels` so zapping follows the tuned channel's
        // category.
        _currentChannel.value = channel
        selectedCategoryKey.value = channel.categoryKey  // keep the channel list in sync
        _paused.value = false                            // a new channel always starts live
        _bannerVisible.value = true
        // Increments even when the same channel is re-tuned (retry), so the banner auto-hide
        // restarts.
        _tuneCount.value += 1
        playerController.play(channel.streamUrl)
        loadBannerEpg(channel)  // Now/Next for the info banner

        // The Recents write runs asynchronously and never delays playback.
        viewModelScope.launch {
            recentDao.upsert(
                RecentEntity(
                    profileId = channel.profileId,
                    itemType = "CHANNEL",
                    itemKey = channel.stableKey,
                    name = channel.name,
                    logoUrl = channel.logoUrl,
                    lastWatchedAt = System.currentTimeMillis(),
                ),
            )
        }
    }

    /** CH+/CH- and ↑/↓: move within the current list. Banner shows on every zap. */
    fun zap(direction: Int) {
        val list = channels.value
        if (list.isEmpty()) return
        val currentId = _currentChannel.value?.id
        val index = list.indexOfFirst { it.id == currentId }
        val nextIndex = when {
            index < 0 -> 0
            else -> (index + direction + list.size) % list.size
        }
        tune(list[nextIndex])
    }

    private var digitJob: Job? = null

    /** Numeric keypad: accumulate digits and jump to a channel by number. */
    fun digit(d: Int) {
        // Keeps the last four typed digits: "1234" plus 5 becomes "2345".
        _digitBuffer.value = (_digitBuffer.value + d).takeLast(4)
        digitJob?.cancel()
        // Each digit restarts the 2 s timer, so the number commits only after a pause.
        digitJob = viewModelScope.launch {
            delay(2000)  // commit after a pause, Live-TV style
            val number = _digitBuffer.value.toIntOrNull()
            // The buffer is cleared before the lookup. A buffer that does not parse, or a number
            // with no channel, tunes nothing.
            _digitBuffer.value = ""
            val profile = activeProfile.value ?: return@launch
            contentDao.byNumber(profile.id, number ?: return@launch)?.let { tune(it) }
        }
    }

    /** Dismiss the transient number-entry overlay (keypad OK / Back while it's up). */
    fun cancelDigitEntry() {
        // Cancels any pending commit, so the cleared digits can never tune a channel later.
        digitJob?.cancel()
        digitJob = null
        _digitBuffer.value = ""
    }

    /** Retry the current channel after a stream error (also used by the error overlay). */
    fun retry() { _currentChannel.value?.let { tune(it) } }

    private val notice = TransientNoticeState()
    val noticeMessage: StateFlow<String?> = notice.message

    /** Toggle favorite for [channel] and show the result. */
    fun toggleFavorite(channel: ChannelEntity) {
        viewModelScope.launch {
            favoritesRepository.toggle(channel.profileId, "CHANNEL", channel.stableKey)
            notice.show(viewModelScope, favoriteToggleResultNotice(favoritesRepository, channel))
        }
    }

    fun hideBanner() { _bannerVisible.value = false }

    /**
     * Returns the shared player lease when this ViewModel is cleared.
     */
    override fun onCleared() = run { lease.release() }
}
