/*
 * Shows a grid of live video tiles driven by MultiScreenViewModel and turns remote-control keys
 * into view-model calls. MultiScreenScreen collects the tile, focus, expansion and picker flows,
 * installs Back handlers and a lifecycle observer, and handles every key in one focusable root
 * Box. TileRow lays out cells with animated weights, and TileCell stacks the video surface,
 * status, pause badge, channel label and hint. TileVideo binds a lease's player to its TextureView
 * only when the wanted attach state changes. When a picker slot is set, ChannelPicker covers the
 * grid and the root declines keys so the picker receives them.
 */
package com.welrolin.tv.ui.screens.multiscreen

import android.os.Build
import android.view.KeyEvent
import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.ui.theme.WelrolinAccent
import com.welrolin.tv.ui.theme.WelrolinSurface

/**
 * True only for an Error whose retryable flag is set; any other state, including a non-retryable
 * error, gives false. TileHint uses it to hide the hint.
 */
fun isRetryableError(state: PlayerUiState): Boolean =
    state is PlayerUiState.Error && state.retryable

/**
 * Keeps no tile state of its own beyond the OK latch and focus requesters; everything else is read
 * from the view model's flows, and every action is a call back into it.
 */
@Composable
fun MultiScreenScreen(
    model: MultiScreenViewModel = hiltViewModel(),
) {
    // TileRow reads tiles[slot] for every slot below tileCap, so this list must hold at least
    // tileCap entries.
    val tiles by model.tiles.collectAsState()
    val focused by model.focusedTile.collectAsState()
    val expanded by model.expandedTile.collectAsState()
    val pickerTile by model.pickerTile.collectAsState()
    // All key handling sits on the Box this requester is attached to, so it must hold focus
    // whenever the picker is closed. requestFocus throws if the requester is not attached to a
    // node, so each call is wrapped in runCatching and a failure is dropped.
    val root = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        // Re-bind the retained leases and take initial focus.
        model.retuneRetained()
        runCatching { root.requestFocus() }
    }
    // Runs again each time the picker opens or closes. Only the close (null) reclaims focus for
    // the root.
    LaunchedEffect(pickerTile) {
        if (pickerTile == null) runCatching { root.requestFocus() }
    }
    // Picker Back first closes the picker; with no picker, Back first collapses
    // the expanded tile; otherwise it falls through to navigation (leaving the
    // screen) as usual.
    BackHandler(enabled = pickerTile != null) { model.closePicker() }
    // The two conditions never hold at once, so the order in which the handlers are registered
    // does not matter here.
    BackHandler(enabled = pickerTile == null && expanded != null) { model.collapse() }

    // Backgrounding stops all video; returning resumes the retained channels.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner: if it changes, the old observer is removed and the tiles released before
    // the new one is registered.
    DisposableEffect(lifecycleOwner) {
        // An observer added to an already started lifecycle is brought up to its current state, so
        // it also gets ON_START at once. retuneRetained can therefore run both here and in the
        // first LaunchedEffect.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> model.releaseTiles()
                Lifecycle.Event.ON_START -> {
                    model.retuneRetained()
                    runCatching { root.requestFocus() }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Also releases on dispose, so leaving the screen frees the tiles even if no ON_STOP
            // arrives first.
            model.releaseTiles()
        }
    }

    val columns = MultiScreenLayout.columnsFor(model.tileCap)
    // Ceiling division. If columnsFor gave 2, a cap of 4 yields (4+1)/2 = 2 rows, and a cap of 3
    // also yields 2 rows, the second holding only slot 2.
    val rows = (model.tileCap + columns - 1) / columns
    // Passed to every cell so an error status can report decoder exhaustion against how many tiles
    // hold a lease.
    val activeLeases = tiles.count { it.lease != null }
    // Per-screen OK press latch.
    val okPress = remember { OkPressState() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(root)
            .focusable()
            // With the picker open every key is declined here (return false)
            // so the picker handles navigation and key consumption.
            .onKeyEvent { e ->
                if (pickerTile != null) return@onKeyEvent false
                // OK keys are handled on both down and up; every other key is handled on down
                // only.
                when (e.key) {
                    Key.DirectionCenter, Key.Enter -> {
                        when (e.type) {
                            KeyEventType.KeyDown -> {
                                val ev = e.nativeKeyEvent
                                // The first down of a press has repeatCount 0. Holding the key
                                // sends further downs with counts from 1 upward.
                                if (ev.repeatCount == 0) {
                                    okPress.armed = true
                                    okPress.longPressFired = false
                                } else if (okPress.armed && !okPress.longPressFired) {
                                    // The first repeat marks the long press;
                                    // latched so the repeat stream can't fire
                                    // it twice.
                                    okPress.longPressFired = true
                                    model.onSelectLong()
                                }
                                // Every OK down is consumed, including repeats after the long
                                // press fired, so a held key never leaks to other handlers.
                                true
                            }
                            KeyEventType.KeyUp -> {
                                // A key-up without a matching key-down is
                                // declined.
                                if (!okPress.armed) return@onKeyEvent false
                                okPress.armed = false
                                val wasLong = okPress.longPressFired
                                okPress.longPressFired = false
                                // Short press: down(0) arms, up sees wasLong false and calls
                                // onSelect. Long press: down(0) arms, down(1) calls onSelectLong,
                                // later repeats do nothing, and up calls nothing more.
                                if (!wasLong) model.onSelect()
                                true
                            }
                            else -> false
                        }
                    }
                    else -> {
                        // Key-ups of the d-pad, media and channel keys are declined.
                        if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                        when (e.key) {
                            // Expanded: d-pad is swallowed so focus can never
                            // move to a hidden tile.
                            Key.DirectionLeft -> if (expanded == null) model.moveFocus(TileMove.LEFT)
                            Key.DirectionRight -> if (expanded == null) model.moveFocus(TileMove.RIGHT)
                            Key.DirectionUp -> if (expanded == null) model.moveFocus(TileMove.UP)
                            Key.DirectionDown -> if (expanded == null) model.moveFocus(TileMove.DOWN)
                            else -> {
                                // Keys without a Key branch above are matched by their native
                                // Android keycode.
                                val code = e.nativeKeyEvent.keyCode
                                when {
                                    // Media Play-Pause(85)/Play(126)/Pause(127)
                                    // toggle the focused tile.
                                    code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                                        code == KeyEvent.KEYCODE_MEDIA_PAUSE ||
                                        code == KeyEvent.KEYCODE_MEDIA_PLAY ->
                                        model.toggleFocusedPause()
                                    // Channel ±: zap the focused tile; any other
                                    // key is left unconsumed.
                                    code == KeyEvent.KEYCODE_CHANNEL_UP -> model.zapFocused(1)
                                    // zapFocused receives a step of +1 or -1.
                                    code == KeyEvent.KEYCODE_CHANNEL_DOWN -> model.zapFocused(-1)
                                    else -> return@onKeyEvent false
                                }
                            }
                        }
                        // Reached for every d-pad down, including those swallowed while a tile is
                        // expanded, and for the matched media and channel keys; all of them are
                        // consumed.
                        true
                    }
                }
            },
    ) {
        // Each TileRow runs in this Column's scope so it can take a weighted share of the height.
        Column(modifier = Modifier.fillMaxSize()) {
            for (row in 0 until rows) {
                TileRow(
                    row = row,
                    columns = columns,
                    tileCap = model.tileCap,
                    tiles = tiles,
                    focused = focused,
                    expanded = expanded,
                    activeLeases = activeLeases,
                )
            }
        }

        // Drawn after the grid in the same Box, so it covers it.
        pickerTile?.let { slot ->
            ChannelPicker(model = model, pickerTile = slot)
        }
    }
}

/**
 * Draws one row of cells. Slot = row * columns + col, so with 2 columns row 1 holds slots 2 and 3.
 */
@Composable
private fun ColumnScope.TileRow(
    row: Int,
    columns: Int,
    tileCap: Int,
    tiles: List<TileState>,
    focused: Int,
    expanded: Int?,
    activeLeases: Int,
) {
    // Animated weights grow the expanded tile's row and cell.
    val rowWeight by animateFloatAsState(
        targetValue = MultiScreenLayout.rowWeight(row, expanded, columns),
        label = "tileRowWeight",
    )
    Row(modifier = Modifier.fillMaxWidth().weight(rowWeight)) {
        for (col in 0 until columns) {
            val slot = row * columns + col
            // Slots at or past tileCap are skipped, so the last row can be short and its cells
            // share the full width.
            if (slot >= tileCap) continue
            // Each slot's weight animates between MultiScreenLayout.cellWeight values whenever
            // expanded changes.
            val cellWeight by animateFloatAsState(
                targetValue = MultiScreenLayout.cellWeight(slot, expanded),
                label = "tileCellWeight",
            )
            // A ghost is any tile while a different one is expanded. Alpha 0 hides it, but it
            // stays composed and keeps its weighted space; its surface is detached only through
            // TileVideo's dimmed path.
            val ghost = expanded != null && expanded != slot
            TileCell(
                state = tiles[slot],
                focused = slot == focused,
                expanded = expanded == slot,
                dimmed = ghost,
                activeLeases = activeLeases,
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(cellWeight)
                    // Ghost siblings are hidden while a tile is expanded.
                    .alpha(if (ghost) 0f else 1f),
            )
        }
    }
}

/**
 * Children are drawn in order, so the video lies under the status, badge, label and hint.
 */
@Composable
private fun TileCell(
    state: TileState,
    focused: Boolean,
    expanded: Boolean,
    dimmed: Boolean,
    activeLeases: Int,
    modifier: Modifier,
) {
    // Focus is shown by a 3 dp accent border against the 1 dp surface border of other cells.
    Box(
        modifier = modifier
            .padding(2.dp)
            .background(Color.Black)
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) WelrolinAccent else WelrolinSurface,
            ),
    ) {
        val lease = state.lease
        if (lease == null) {
            Text(
                text = "Press OK to pick a channel",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // An empty slot shows only the prompt; no video or status is composed for it.
            return@Box
        }
        TileVideo(lease = lease, dimmed = dimmed, modifier = Modifier.fillMaxSize())
        TileStatus(
            lease = lease,
            activeLeases = activeLeases,
            modifier = Modifier.align(Alignment.Center),
        )
        if (state.paused) {
            // Pause badge over a paused tile.
            Text(
                text = "\u23F8",
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // The label, and with it the hint, appears only when the tile has a channel. A lease
        // without a channel shows neither.
        state.channel?.let { channel ->
            Text(
                text = "${channel.number}  ${channel.name}",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            // Affordance hint, top-end, on the focused tile while it is not
            // expanded.
            if (focused && !expanded) {
                TileHint(lease = lease, modifier = Modifier.align(Alignment.TopEnd))
            }
        }
    }
}

/**
 * One tile's `TextureView` surface:
 * - [AppliedSurface] records the lease and attach state last applied, so
 *   recompositions don't re-bind `setVideoTextureView`.
 * - Where [MultiScreenLayout.detachHiddenSurfaces] says so, a dimmed tile's
 *   surface is detached rather than kept attached.
 */
@Composable
private fun TileVideo(lease: PlayerManager.PlayerLease, dimmed: Boolean, modifier: Modifier) {
    // Computed once per TileVideo from the running SDK level and kept across recompositions.
    val detach = remember { MultiScreenLayout.detachHiddenSurfaces(Build.VERSION.SDK_INT) }
    // Remembered per TileVideo, so its record survives recompositions but not removal of the tile.
    val applied = remember { AppliedSurface() }
    AndroidView(
        factory = { ctx -> TextureView(ctx) },
        modifier = modifier,
        onRelease = { view ->
            if (!lease.isReleased) {
                // When the view leaves composition, the surface is taken off the player unless the
                // lease was already released.
                lease.controller.player.clearVideoTextureView(view)
            }
        },
        update = { view ->
            val want = !(detach && dimmed)
            if (applied.lease !== lease || applied.attached != want) {
                applied.lease = lease
                applied.attached = want
                // The lease is compared by identity, so a new lease always rebinds. Example with
                // detach true: a tile turning into a ghost flips want from true to false, giving
                // one clearVideoTextureView call; later recompositions with the same lease and
                // want make no player calls.
                if (want) lease.controller.player.setVideoTextureView(view)
                else lease.controller.player.clearVideoTextureView(view)
            }
        },
    )
}

/** The "OK expands · hold OK to close" affordance shown on the focused tile;
 *  hidden on retryable error states. */
@Composable
private fun TileHint(lease: PlayerManager.PlayerLease, modifier: Modifier) {
    // Collected as state, so the hint comes back once the error clears or stops being retryable.
    val ui = lease.controller.state.collectAsState().value
    if (isRetryableError(ui)) return
    Text(
        text = MultiScreenLayout.TILE_HINT,
        modifier = modifier
            .padding(6.dp)
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White.copy(alpha = 0.75f),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun TileStatus(lease: PlayerManager.PlayerLease, activeLeases: Int, modifier: Modifier) {
    // Buffering shows a spinner and Retrying shows the attempt over a fixed total of 5. An Error
    // shows the decoder-exhaustion text when decoderExhaustionMessage returns one, otherwise the
    // error's own message. Any other state adds nothing.
    val ui = lease.controller.state.collectAsState().value
    when (ui) {
        is PlayerUiState.Buffering ->
            CircularProgressIndicator(modifier = modifier, color = WelrolinAccent)
        is PlayerUiState.Retrying ->
            Text(
                text = "Reconnecting (attempt ${ui.attempt}/5)…",
                modifier = modifier,
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
            )
        is PlayerUiState.Error -> {
            val exhaustion = MultiScreenLayout.decoderExhaustionMessage(
                ui.errorCode, ui.retryable, activeLeases,
            )
            Text(
                text = exhaustion ?: ui.message,
                modifier = modifier.padding(8.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        else -> Unit
    }
}

@Composable
private fun ChannelPicker(model: MultiScreenViewModel, pickerTile: Int) {
    val categories by model.categories.collectAsState()
    val channels by model.pickerChannels.collectAsState()
    // Kept as a State rather than delegated so it can be handed as-is to IndexedCategoryItem.
    val selectedCategory = model.pickerCategoryKey.collectAsState()
    val focusRoot = remember { FocusRequester() }

    // Keyed on emptiness rather than the list, so focus is requested when categories first become
    // non-empty, not on every change of their content.
    LaunchedEffect(categories.isEmpty()) {
        if (categories.isNotEmpty()) runCatching { focusRoot.requestFocus() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.9f)),
    ) {
        // With no categories, only the notice is shown and neither list is composed.
        if (categories.isEmpty()) {
            Text(
                text = "No channels — check your playlist in Settings",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
            )
            return@Box
        }
        Row(modifier = Modifier.fillMaxSize()) {
            // Each row calls IndexedCategoryItem with the whole list and then invokes the result
            // with the item scope and index; the item value itself is not used.
            LazyColumn(
                modifier = Modifier
                    .width(240.dp)
                    .fillMaxHeight()
                    .padding(vertical = 16.dp),
            ) {
                // Category keys are used as lazy keys and must be unique within the list.
                itemsIndexed(categories, key = { _, c -> c.key }) { index, _ ->
                    IndexedCategoryItem(categories, model, focusRoot, selectedCategory)(this, index)
                }
            }
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(vertical = 16.dp),
            ) {
                // Channel ids serve as lazy keys, so they must be unique within the list. Each row
                // gets the picker's slot so the chosen channel goes to that tile.
                itemsIndexed(channels, key = { _, c -> c.id }) { index, _ ->
                    ChannelItemContent(channels, model, pickerTile)(this, index)
                }
            }
        }
    }
}
