/*
 * Connects the screen to the VodPlayerViewModel's PlayerController. It collects the player state
 * and the view model's flows, polls position and duration for the transport, and turns remote keys
 * into seekBy, togglePause and revealTransport calls. Focus moves to the Retry button when the
 * player enters the error state and back to the root box when it leaves. A lifecycle observer
 * flushes the position on ON_STOP. The TextureView is attached to the player when it is created
 * and detached when the AndroidView releases it.
 */
package com.welrolin.tv.ui.screens.vodplayer

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.screens.movies.MovieDisplay
import com.welrolin.tv.ui.theme.WelrolinAccent
import kotlinx.coroutines.delay

/** One press of left/right (or rewind/fast-forward) moves the movie this far. */
private const val SEEK_STEP_MS = 10_000L

/**
 * Full-screen player for a movie, an episode or a finished recording: the video, and over it the
 * player's state, the auto-hiding transport (title, position and duration, seek and pause) and
 * the view model's notices. OK toggles pause, left/right seek, and an error offers Retry.
 */
@Composable
fun VodPlayerScreen(
    vm: VodPlayerViewModel = hiltViewModel(),
) {
    val ui by vm.playerController.state.collectAsState()
    val title by vm.title.collectAsState()
    val paused by vm.paused.collectAsState()
    val transportVisible by vm.transportVisible.collectAsState()
    val setupError by vm.setupError.collectAsState()
    val notice by vm.notice.collectAsState()
    val root = remember { FocusRequester() }
    val retry = remember { FocusRequester() }
    // mutableLongStateOf stores the position without boxing, which suits a value rewritten every
    // half second.
    var positionMs by remember { mutableLongStateOf(0L) }
    // A null value shows the position alone, without the " / duration" part.
    var durationMs by remember { mutableStateOf<Long?>(null) }

    // The loop runs while the screen is composed, and LaunchedEffect cancels it at the delay once
    // the screen leaves composition.
    LaunchedEffect(Unit) {
        // The player has no position flow, so the transport reads it twice a second.
        while (true) {
            positionMs = vm.playerController.positionMs()
            durationMs = vm.playerController.durationMs()
            delay(500)
        }
    }
    // Keyed on whether the state is Error, so it runs again only when the player enters or leaves
    // that state, not on each Buffering or Retrying change. runCatching keeps requestFocus from
    // throwing out of the effect when a requester's node is not attached.
    LaunchedEffect(ui is PlayerUiState.Error) {
        runCatching { if (ui is PlayerUiState.Error) retry.requestFocus() else root.requestFocus() }
    }
    // Leaving the app saves the position as leaving the screen does (onCleared).
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer. onDispose removes the observer so
    // it cannot outlive the screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) vm.flushPosition() }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The root box holds focus and handles keys, so it needs focusRequester together with
    // focusable.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(root)
            .focusable()
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only KeyDown events are handled. Any other key returns false so outer handlers,
                // Back among them, still receive it.
                when (e.key) {
                    // Each press seeks by -10 000 ms, so three presses of left move back 30
                    // seconds.
                    Key.DirectionLeft, Key.MediaRewind -> vm.seekBy(-SEEK_STEP_MS)
                    Key.DirectionRight, Key.MediaFastForward -> vm.seekBy(SEEK_STEP_MS)
                    Key.DirectionCenter, Key.Enter, Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> vm.togglePause()
                    // Up and down only bring the transport back. They do not seek or pause.
                    Key.DirectionUp, Key.DirectionDown -> vm.revealTransport()
                    else -> return@onKeyEvent false
                }
                // Returning true consumes the key so it does not also move focus.
                true
            },
    ) {
        // The factory attaches the new TextureView to the player. onRelease clears that same view,
        // so the player does not keep a view that is gone.
        AndroidView(
            factory = { ctx -> TextureView(ctx).also { vm.playerController.player.setVideoTextureView(it) } },
            modifier = Modifier.fillMaxSize(),
            onRelease = { view -> vm.playerController.player.clearVideoTextureView(view) },
        )
        // Copied to a local val because a delegated property cannot be smart-cast to non-null.
        val error = setupError
        if (error != null) {
            Text(text = error, modifier = Modifier.align(Alignment.Center).padding(32.dp), color = Color.White)
            // Returning here skips the state overlay, the transport and the notice, so only the
            // video and the setup error are drawn.
            return@Box
        }
        // The attempt total of 5 is fixed in the text, not read from the state.
        when (val state = ui) {
            is PlayerUiState.Buffering -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = WelrolinAccent)
            is PlayerUiState.Retrying -> Text(
                text = "Reconnecting (attempt ${state.attempt}/5)…",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
            )
            is PlayerUiState.Error -> Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = state.message, modifier = Modifier.padding(16.dp), color = Color.White)
                Button(onClick = { vm.retry() }, modifier = Modifier.focusRequester(retry)) { Text(text = "Retry") }
            }
            else -> Unit
        }
        if (transportVisible) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 32.dp, vertical = 16.dp),
            ) {
                Text(text = title, color = Color.White, style = MaterialTheme.typography.titleMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Shows the play symbol while paused and the pause symbol while playing, which
                    // is the action OK would take.
                    Text(text = if (paused) "\u25B6" else "\u23F8", color = Color.White, style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.width(16.dp))
                    // With durationMs null, only the formatted position appears. Otherwise " / "
                    // and the formatted duration follow it.
                    Text(
                        text = MovieDisplay.formatPosition(positionMs) + (durationMs?.let { " / " + MovieDisplay.formatPosition(it) } ?: ""),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // The label's number comes from SEEK_STEP_MS / 1000, so it shows 10. Integer
                    // division would drop any sub-second part of the step.
                    Text(text = "\u25C0 \u25B6 ${SEEK_STEP_MS / 1000} s", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The notice is drawn last so it sits above the video and the state overlay.
        TransientNotice(message = notice, modifier = Modifier.align(Alignment.TopCenter))
    }
}
