/*
 * Wraps one ExoPlayer on the main looper and turns its playback-state and error callbacks into a
 * PlayerUiState flow. play resets the retry state, records the URL and mode, and calls
 * startPlayback; the listener then moves the state through Buffering, Playing, Finished, Retrying
 * or Error. Recoverable errors and the end of a live stream go through enterRetryLadder. It asks
 * RetryPolicy for a delay and relaunches startPlayback on a main-thread coroutine, or posts a
 * final Error when no delay is left. Reaching READY resets the policy, so the retry budget counts
 * only failures since the last successful start.
 */
package com.welrolin.tv.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Thin wrapper around a single [ExoPlayer] instance with:
 *  - live / VOD awareness (start position + EOF handling)
 *  - bounded reconnect via [RetryPolicy]
 *  - a [PlayerUiState] flow your Compose can observe
 *
 * Lifecycle: create on a player screen, call [play] / [release].
 */
class PlayerController(
    context: Context,
    /**
     * Use constant-bitrate seeking for container formats that don't support precise seeking (AVI)
     * so seeking works based on the file's declared bitrate.
     */
    internal val constantBitrateSeeking: Boolean = false,
    /** Decoder-class errors fail permanently instead of entering the retry ladder. */
    internal val failFastOnDecoderErrors: Boolean = false,
) {

    /**
     * SupervisorJob with the Main dispatcher runs retry coroutines on the player's looper thread,
     * and a failing child does not cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val retryPolicy = RetryPolicy()
    /**
     * Holds at most one pending retry, because every path that schedules or abandons a retry
     * cancels the previous job first.
     */
    private var retryJob: Job? = null
    private var currentUrl: String? = null
    /**
     * The listener reads this, so play assigns it before startPlayback prepares the player.
     */
    private var mode: PlaybackMode = PlaybackMode.LIVE

    /**
     * Server rejected a resume Range; retries of the current session restart from 0.
     */
    var rangeless: Boolean = false

    private val _state = MutableStateFlow<PlayerUiState>(PlayerUiState.Idle)
    val state: StateFlow<PlayerUiState> = _state

    private val httpFactory = DefaultHttpDataSource.Factory()
        .setAllowCrossProtocolRedirects(true)
        .setConnectTimeoutMs(15_000)
        .setReadTimeoutMs(15_000)
        .setUserAgent(Util.getUserAgent(context, "WelrolinTV"))

    /**
     * Chosen once at construction, and both branches route network reads through httpFactory.
     */
    private val mediaSourceFactory: MediaSource.Factory =
        if (constantBitrateSeeking) {
            DefaultMediaSourceFactory(
                context,
                DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true),
            ).setDataSourceFactory(DefaultDataSource.Factory(context, httpFactory))
        } else {
            DefaultMediaSourceFactory(context)
                .setDataSourceFactory(DefaultDataSource.Factory(context, httpFactory))
        }

    /**
     * Decoder fallback lets ExoPlayer try another decoder when the preferred one fails to
     * initialise.
     */
    val player: ExoPlayer = ExoPlayer.Builder(context, DefaultRenderersFactory(context).setEnableDecoderFallback(true))
        .setMediaSourceFactory(mediaSourceFactory)
        .setLooper(Looper.getMainLooper())
        .build()
        .apply {
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> _state.value = PlayerUiState.Buffering
                        Player.STATE_READY -> {
                            // A successful start restores the full retry budget, so a later
                            // failure begins the ladder from its first step.
                            retryPolicy.reset()
                            // A paused VOD player still reports Playing. A live player is always
                            // set to play, so this check does not hold it back.
                            if (playWhenReady || mode == PlaybackMode.VOD) {
                                _state.value = PlayerUiState.Playing
                            }
                        }
                        Player.STATE_ENDED -> when (onEndedAction(mode)) {
                            EndedAction.FINISH -> _state.value = PlayerUiState.Finished
                            EndedAction.RETRY -> enterRetryLadder("Stream ended")
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // This runs before classifyError, so on opted-in controllers these codes fail
                    // permanently even in LIVE mode, where classifyError would always retry.
                    if (failFastOnDecoderErrors && isFailFastDecoderCode(error.errorCode)) {
                        failFatally(FATAL_UNSUPPORTED_MESSAGE, error.errorCode)
                        return
                    }
                    when (classifyError(mode, error)) {
                        // The message falls back to the error's code name when the exception has
                        // no message.
                        ErrorAction.RETRY -> enterRetryLadder(error.message ?: error.errorCodeName, error.errorCode)
                        ErrorAction.FATAL_UNSUPPORTED -> failFatally(FATAL_UNSUPPORTED_MESSAGE, error.errorCode)
                        ErrorAction.FATAL_NOT_FOUND -> failFatally(FATAL_NOT_FOUND_MESSAGE, error.errorCode)
                    }
                }
            })
        }

    fun play(url: String, mode: PlaybackMode = PlaybackMode.LIVE, startPositionMs: Long = 0L) {
        // Cancelling first stops a retry scheduled for the previous URL from replacing the new
        // one.
        retryJob?.cancel()
        retryPolicy.reset()
        currentUrl = url
        this.mode = mode
        // Reset for each session, so a rangeless flag set during an earlier URL does not send this
        // one back to 0.
        rangeless = false
        startPlayback(url, startPositionMs)
    }

    /**
     * Seek relative to the current position, clamped to 0 and to the known [durationMs] when
     * available (VOD), so seeking can't overshoot the end.
     */
    fun seekBy(deltaMs: Long) {
        val current = player.currentPosition
        val target = current + deltaMs
        val duration = durationMs()
        // For example, position 55_000 with delta 30_000 and duration 60_000 gives 60_000, and
        // position 5_000 with delta -10_000 gives 0.
        val clamped = if (duration != null) target.coerceIn(0, duration) else target.coerceAtLeast(0)
        player.seekTo(clamped)
        _state.value = PlayerUiState.Buffering
    }

    fun positionMs(): Long = player.currentPosition

    /**
     * Returns null when the duration is unknown or not positive, which makes seekBy clamp only at
     * 0.
     */
    fun durationMs(): Long? = player.duration.takeIf { it != C.TIME_UNSET && it > 0 }

    private fun startPlayback(url: String, positionMs: Long, playWhenReady: Boolean = true) {
        _state.value = PlayerUiState.Buffering
        val item = MediaItem.fromUri(url)
        // A position of 0 uses the overload without a start position, so the player picks its
        // default start.
        if (positionMs > 0) player.setMediaItem(item, positionMs) else player.setMediaItem(item)
        player.prepare()
        // Live always plays; only VOD keeps a paused state across a retry.
        player.playWhenReady = if (mode == PlaybackMode.VOD) playWhenReady else true
    }

    /** FATAL_NOT_FOUND / FATAL_UNSUPPORTED: surface immediately, no futile retry ladder. */
    private fun failFatally(message: String, errorCode: Int? = null) {
        // The pending retry is cancelled so it cannot restart playback over the permanent error.
        retryJob?.cancel()
        _state.value = PlayerUiState.Error(message, retryable = false, errorCode = errorCode)
    }

    private fun enterRetryLadder(message: String, errorCode: Int? = null) {
        // Nothing can be retried before play has set a URL.
        val url = currentUrl ?: return
        // Position and play intent are captured before the delay. For example, VOD at 42_000 ms
        // resumes at 42_000, but resumes at 0 if rangeless is set.
        val resume = resumePositionFor(mode, player.currentPosition, rangeless)
        val resumePlaying = player.playWhenReady
        val delayMs = retryPolicy.nextDelayMs()
        // A null delay means the policy is exhausted, so the Error keeps its default retryable
        // flag.
        if (delayMs == null) {
            _state.value = PlayerUiState.Error(message, errorCode = errorCode)
            return
        }
        _state.value = PlayerUiState.Retrying(retryPolicy.attempt)
        retryJob?.cancel()
        retryJob = scope.launch {
            delay(delayMs)
            startPlayback(url, resume, playWhenReady = resumePlaying)
        }
    }

    /**
     * Cancel any pending retry without stopping or clearing the player.
     */
    fun suspendRetries() {
        // The player and the current state are left as they are, so a Retrying state stays
        // visible.
        retryJob?.cancel()
        retryJob = null
    }

    fun release() {
        retryJob?.cancel()
        // The scope is cancelled before the player is released, so no queued retry can call into a
        // released player.
        scope.cancel()
        player.release()
    }
}
