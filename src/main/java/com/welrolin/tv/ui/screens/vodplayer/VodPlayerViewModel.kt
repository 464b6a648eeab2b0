package com.welrolin.tv.ui.screens.vodplayer

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.data.xtream.XtreamCreds
import com.welrolin.tv.player.PlaybackMode
import com.welrolin.tv.player.PlayerController
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.ui.components.TRANSIENT_NOTICE_MS
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** Full-screen VOD player: resolves the selected movie/episode/recording to its playback URL
 *  (from the local catalogue) and carries the recents stable key. Holds a [PlayerManager.PlayerLease]
 *  for the whole screen lifetime and saves the resume position on a 10 s cadence while playing,
 *  on natural end, and on leave (`onCleared`). This owns the state and the player wiring. */
@HiltViewModel
class VodPlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    playerManager: PlayerManager,
    private val profileRepository: ProfileRepository,
    private val vodDao: VodDao,
    private val recentDao: RecentDao,
    private val recordingDao: RecordingDao,
    private val xtream: XtreamClient,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The lease is taken at construction and held until onCleared releases it, so every call below
     * goes through this one controller.
     */
    private val lease = playerManager.acquire("vodplayer")
    val playerController: PlayerController get() = lease.controller

    private val _title = MutableStateFlow("")
    val title: StateFlow<String> = _title

    private val _paused = MutableStateFlow(false)
    val paused: StateFlow<Boolean> = _paused

    /** Whether the on-screen transport layer (seek buttons + pause) is shown; auto-hides after a
     *  short idle (see [revealTransport]) while playback keeps running. */
    private val _transportVisible = MutableStateFlow(true)
    val transportVisible: StateFlow<Boolean> = _transportVisible

    /** Non-null when setup fails (profile/URL/item not found) — the screen shows a message
     *  instead of an endless spinner. */
    private val _setupError = MutableStateFlow<String?>(null)
    val setupError: StateFlow<String?> = _setupError

    /** Turns true once a relative seek is found blocked (server lacks byte-ranges); from then on
     *  seeking only shows the notice. */
    private val _rangeless = MutableStateFlow(false)
    val rangeless: StateFlow<Boolean> = _rangeless

    /** Transient one-line notice (e.g. the rangeless message); cleared after a few seconds. */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice

    private var target: PlaybackTarget? = null
    private var finished = false
    private var hideJob: Job? = null
    private var noticeJob: Job? = null
    private var watchdogJob: Job? = null

    // Persistence scope that outlives viewModelScope, so the save in onCleared still runs.
    private val persistScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // A missing argument becomes an empty string, which start rejects with "Item not found".
        val itemKey: String = savedStateHandle["itemKey"] ?: ""
        val kind: String = savedStateHandle["kind"] ?: ""
        viewModelScope.launch { start(itemKey = itemKey, kind = kind) }
        viewModelScope.launch {
            // Loops until viewModelScope is cancelled and saves only while the player reports
            // playing.
            while (true) {
                delay(POSITION_SAVE_STEP_MS)
                if (playerController.player.isPlaying) flushPosition()
            }
        }
        viewModelScope.launch {
            playerController.state.collect { ui ->
                if (ui is PlayerUiState.Finished) onFinished()
            }
        }
        revealTransport()
    }

    private suspend fun start(itemKey: String, kind: String) {
        if (itemKey.isBlank() || kind !in listOf("MOVIE", "EPISODE", "RECORDING")) {
            _setupError.value = "Item not found"; return
        }
        // Suspends until an active profile exists; a null profile is waited out rather than
        // reported as an error.
        val profile = profileRepository.observeActiveProfile().filterNotNull().first()
        val playableUrl: String
        val streamTitle: String
        val poster: String?
        if (kind == "RECORDING") {
            val rec = recordingIdFrom(itemKey)?.let { recordingDao.recordingById(it) }
            if (rec == null) { _setupError.value = "Item not found"; return }
            if (rec.status == "RECORDING") {
                _setupError.value = "This recording is still in progress"; return
            }
            // Verify the local file is actually there before attempting — a missing file must
            // show a clear error, not a spinner. Off the main thread: SAF open is blocking.
            val stillThere = withContext(Dispatchers.IO) {
                recordingTargetPresent(
                    sink = rec.sink, target = rec.target,
                    isSafTargetPresent = ::safTargetPresent,
                )
            }
            if (!stillThere) {
                _setupError.value = "This recording's file is missing — it may have been " +
                    "deleted or its storage removed"; return
            }
            streamTitle = rec.title
            poster = null
            playableUrl = recordingPlaybackUri(sink = rec.sink, target = rec.target)
        } else {
            // Movies and episodes resolve only for XTREAM profiles; any other profile type reports
            // "Item not found".
            if (profile.type != ProfileType.XTREAM) {
                _setupError.value = "Item not found"; return
            }
            val creds = XtreamCreds(
                server = XtreamClient.normalizeServer(profile.source),
                username = profile.username ?: "",
                password = profile.password ?: "",
            )
            if (kind == "MOVIE") {
                val movie = vodDao.movieByKey(profile.id, itemKey)
                if (movie == null) {
                    _setupError.value =
                        "This item is no longer in the catalogue — open the series or refresh in Settings."
                    return
                }
                streamTitle = movie.name
                poster = movie.posterUrl
                playableUrl = try { xtream.movieStreamUrl(creds, movie.streamId, movie.containerExtension) }
                    catch (_: IOException) { _setupError.value = "Item not found"; return }
            } else {
                val ep = vodDao.episodeByKey(profile.id, itemKey)
                if (ep == null) {
                    _setupError.value =
                        "This item is no longer in the catalogue — open the series or refresh in Settings."
                    return
                }
                val show = vodDao.seriesByKey(profile.id, ep.seriesStableKey)
                // Falls back to the episode title if the series row is gone, giving e.g. "Show —
                // S1E4".
                streamTitle = "${show?.name ?: ep.title} — S${ep.season}E${ep.episodeNum}"
                poster = show?.posterUrl
                playableUrl = try { xtream.episodeStreamUrl(creds, ep.episodeId, ep.containerExtension) }
                    catch (_: IOException) { _setupError.value = "Item not found"; return }
            }
        }
        val resume = recentDao.recentFor(profile.id, kind, itemKey)
        // With no recents row, the baseline is 0/0, so playback starts at 0.
        val pos = resume?.positionMs ?: 0L
        val dur = resume?.durationMs ?: 0L
        val startAt = resumeStartPositionMs(pos, dur)
        // The target is set only after every lookup succeeds; until then flushPosition, retry and
        // the watchdog fallback do nothing.
        target = PlaybackTarget(profile.id, kind, itemKey, playableUrl)
        _title.value = streamTitle
        // Add to Recently Watched the moment playback is opened (immediate UX feedback), not only
        // after 30 s — the 30 s rule governs how often an *existing* entry's position is re-saved.
        // Resume state is preserved via the open-time [pos]/[dur] baseline; see [openingRecentRow].
        recentDao.upsert(
            openingRecentRow(
                profileId = profile.id, itemType = kind, itemKey = itemKey, title = streamTitle,
                posterUrl = poster, posMs = pos, durMs = dur, nowMs = System.currentTimeMillis(),
            ),
        )
        playerController.play(playableUrl, PlaybackMode.VOD, startAt)
        // Opening at a resume position is a forward seek too, so it can hang on a rangeless server
        // just like seekBy.
        armSeekWatchdog(startAt)
    }

    /** Opens the SAF [target]'s descriptor to prove it is present and readable; the descriptor
     *  is closed again right away. */
    private fun safTargetPresent(target: String): Boolean = try {
        // use closes the descriptor; a null descriptor or any exception counts as missing.
        context.contentResolver.openAssetFileDescriptor(Uri.parse(target), "r")?.use { true } ?: false
    } catch (_: Exception) { false }

    /** A relative ±seek. On a rangeless stream this never touches the resource and only shows
     *  the notice; otherwise the seek is followed by [armSeekWatchdog], since a blocked seek only
     *  BUFFERS with no error. */
    fun seekBy(deltaMs: Long) {
        revealTransport() // touches don't silently auto-hide the bar
        if (_rangeless.value) {
            showTransientNotice(RANGELESS_NOTICE)
            return
        }
        // Computed before the seek and clamped at 0, e.g. 5 000 ms with a delta of -10 000 gives
        // 0, which disarms the watchdog.
        val targetPositionMs = (playerController.positionMs() + deltaMs).coerceAtLeast(0L) // optimistic
        playerController.seekBy(deltaMs)
        armSeekWatchdog(targetPositionMs = targetPositionMs)
    }

    /** Toggle play/pause. */
    fun togglePause() {
        // Pause state is tracked here, not read back from the player, so it follows only this
        // toggle.
        if (_paused.value) { playerController.player.play(); _paused.value = false }
        else { playerController.player.pause(); _paused.value = true }
        revealTransport()
    }

    /** Show the transport layer and (re)start the auto-hide countdown. */
    fun revealTransport() {
        _transportVisible.value = true
        // Any earlier countdown is cancelled so the bar hides 4 s after the last interaction.
        hideJob?.cancel(); hideJob = viewModelScope.launch { delay(4_000); _transportVisible.value = false }
    }

    /** Re-attempt play at the remembered position; a rangeless stream restarts from 0
     *  (seeking is off). */
    fun retry() {
        val t = target ?: return
        // Once rangeless, the remembered position is dropped because resuming there would hang
        // again.
        val at = if (_rangeless.value) 0L else playerController.positionMs()
        finished = false
        playerController.play(t.url, PlaybackMode.VOD, at)
        // Rangeless is set again after each play, in the same order as the watchdog fallback.
        if (_rangeless.value) playerController.rangeless = true
        armSeekWatchdog(at)
    }

    /** After a forward seek, the player may BUFFER (no error) forever on a server without
     *  byte-range support. If the player doesn't leave buffering within [SEEK_WATCHDOG_TIMEOUT_MS],
     *  combined with how far the buffered position advanced since arming (see [isRangelessSeek]),
     *  latch rangeless and fall back to playing from the start with a notice. */
    private fun armSeekWatchdog(targetPositionMs: Long) {
        // Only the latest seek is judged; an earlier pending check is cancelled.
        watchdogJob?.cancel()
        // Seek-to-0 (or anything starting at 0) can never hang the way a forward seek does.
        if (targetPositionMs <= 0L || _rangeless.value) return
        // The baseline is read synchronously at arm time, before the seek has had time to buffer.
        val bufferedAtSeek = playerController.player.bufferedPosition
        watchdogJob = viewModelScope.launch {
            val reached = withTimeoutOrNull(SEEK_WATCHDOG_TIMEOUT_MS) {
                playerController.state.first { it !is PlayerUiState.Buffering }
            }
            // True only if at least 500 ms more was buffered after the seek.
            val bufferedAdvanced = playerController.player.bufferedPosition - bufferedAtSeek >=
                MIN_BUFFER_ADVANCE_MS
            if (isRangelessSeek(reached != null, bufferedAdvanced, targetPositionMs)) {
                // Without a target there is nothing to restart, and rangeless is not latched.
                val url = target?.url ?: return@launch
                _rangeless.value = true
                showTransientNotice(RANGELESS_NOTICE)
                playerController.play(url, PlaybackMode.VOD, 0L)
                playerController.rangeless = true
                revealTransport()
            }
        }
    }

    private fun showTransientNotice(message: String) {
        _notice.value = message
        noticeJob?.cancel()
        // A newer notice restarts the 5 s timer, so an older timer cannot clear it early.
        noticeJob = viewModelScope.launch { delay(TRANSIENT_NOTICE_MS); _notice.value = null }
    }

    fun flushPosition() {
        val t = target ?: return
        // After a natural end the stored position is 0; a later flush must not overwrite it.
        if (finished) return
        val pos = playerController.positionMs()
        // Positions of 30 s or less are not saved, so a quick look does not replace an earlier
        // resume point.
        if (pos <= 30_000L) return
        // An unknown duration is stored as 0.
        val dur = playerController.durationMs() ?: 0L
        val now = System.currentTimeMillis()
        // Runs on persistScope, so the write from onCleared survives viewModelScope's
        // cancellation.
        persistScope.launch {
            recentDao.updatePosition(t.profileId, t.itemType, t.itemKey, pos, dur, now)
        }
    }

    private fun onFinished() {
        // Guards against repeated Finished emissions writing more than once.
        if (finished) return
        finished = true
        val t = target ?: return
        val dur = playerController.durationMs() ?: 0L
        val now = System.currentTimeMillis()
        persistScope.launch {
            // Position 0 records that the item was watched to the end.
            recentDao.updatePosition(t.profileId, t.itemType, t.itemKey, 0L, dur, now)
        }
    }

    override fun onCleared() {
        // Flush must come before release, because it reads the position from the leased
        // controller.
        flushPosition()
        lease.release()
    }

    private companion object {
        const val POSITION_SAVE_STEP_MS = 10_000L
        const val SEEK_WATCHDOG_TIMEOUT_MS = 12_000L
        const val MIN_BUFFER_ADVANCE_MS = 500L
        const val RANGELESS_NOTICE = "This server doesn't support seeking — playing from the start"
    }
}
