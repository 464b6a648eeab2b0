package com.welrolin.tv.ui.screens.livetv

import android.view.KeyEvent
import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.epg.EpgLookup
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.player.PlayerController
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.recording.RecordingService
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.components.favoriteToggleNotice
import com.welrolin.tv.ui.theme.WelrolinAccent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/** How long the info banner stays up after a tune. */
private const val BANNER_HIDE_MS = 5_000L

/** Floors [ms] to the half hour: 20:47 gives 20:30. */
internal fun floorToHalfHour(ms: Long): Long = ms - Math.floorMod(ms, 1_800_000L)

/**
 * Keeps a paged 2 h window between the current half hour and the last page that still reaches
 * [maxEndMs], the furthest programme end held; with no programmes it stays at the current half hour.
 */
internal fun clampGuideWindowStart(candidateStartMs: Long, nowMs: Long, maxEndMs: Long): Long {
    val earliest = floorToHalfHour(nowMs)
    // The half hour at or after maxEndMs − 2 h, so the last page ends at or after the last programme.
    val latest = maxOf(earliest, floorToHalfHour(maxEndMs - 7_200_000L + 1_799_999L))
    return candidateStartMs.coerceIn(earliest, latest)
}

/**
 * Whether a clock tick moves the window to the current half hour: once a new half hour starts, or,
 * for a window the user paged, only when it lies wholly in the past. An unset window (0) stays.
 */
internal fun shouldAdvanceGuideWindow(
    nowMs: Long,
    windowStartMs: Long,
    windowEndMs: Long,
    userPagedManually: Boolean,
): Boolean = when {
    windowStartMs == 0L -> false
    userPagedManually -> nowMs >= windowEndMs
    else -> floorToHalfHour(nowMs) > windowStartMs
}

/** A programme that has not started yet is scheduled; one already airing is recorded now. */
internal fun canScheduleProgramme(startMs: Long, nowMs: Long): Boolean = startMs > nowMs

/** The notice after [channel]'s favourite was toggled, read from the favourites as they now stand. */
internal suspend fun favoriteToggleResultNotice(repo: FavoritesRepository, channel: ChannelEntity): String =
    favoriteToggleNotice(
        wasFavorite = repo.channels(channel.profileId).first().none { it.stableKey == channel.stableKey },
    )

/**
 * Maps one OK event at the screen root to its action: the first key-down arms, the first repeat of
 * an armed press fires the long press once, and the key-up of an armed press fires the short press
 * unless the long press already fired. A key-up with no armed press is left alone.
 */
internal fun rootOkKeyAction(
    isKeyDown: Boolean,
    isKeyUp: Boolean,
    repeatCount: Int,
    armed: Boolean,
    longPressFired: Boolean,
): RootOkKeyAction = when {
    isKeyDown && repeatCount == 0 -> RootOkKeyAction.ARM
    isKeyDown && armed && !longPressFired -> RootOkKeyAction.FIRE_LONG_PRESS
    isKeyDown -> RootOkKeyAction.CONSUME
    isKeyUp && armed && longPressFired -> RootOkKeyAction.RELEASE_AFTER_LONG_PRESS
    isKeyUp && armed -> RootOkKeyAction.FIRE_SHORT_PRESS
    else -> RootOkKeyAction.IGNORE
}

/**
 * The guide's own keys: media play/pause and REC act on key-down and their key-up is swallowed;
 * null leaves every other key to the guide's focus and rows.
 */
internal fun guideKeyAction(isKeyDown: Boolean, keyCode: Int): GuideKeyAction? = when (keyCode) {
    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE ->
        if (isKeyDown) GuideKeyAction.TOGGLE_PAUSE else GuideKeyAction.NONE
    KeyEvent.KEYCODE_MEDIA_RECORD -> if (isKeyDown) GuideKeyAction.OPEN_RECORD_SHEET else GuideKeyAction.NONE
    else -> null
}

/**
 * Lays [programmes] on a row's time axis of [timelineWidthDp] for the window: cells clipped to the
 * window, gaps where nothing airs. Positions are scaled from the window start, so widths add up.
 */
internal fun guideRowSlots(
    programmes: List<ProgrammeEntity>,
    windowStartMs: Long,
    windowEndMs: Long,
    timelineWidthDp: Int,
): List<GuideRowSlot> {
    val span = windowEndMs - windowStartMs
    if (span <= 0) return emptyList()
    fun x(ms: Long): Int = ((ms - windowStartMs) * timelineWidthDp / span).toInt()
    val slots = ArrayList<GuideRowSlot>()
    var cursor = windowStartMs
    for (p in programmes.sortedBy { it.startMs }) {
        val start = maxOf(p.startMs, cursor)
        val end = minOf(p.endMs, windowEndMs)
        if (end <= start) continue
        if (start > cursor) slots += GuideRowSlot.Gap(x(start) - x(cursor))
        slots += GuideRowSlot.Cell(p, x(end) - x(start))
        cursor = end
    }
    return slots
}

private fun timeRange(p: ProgrammeEntity, fmt: SimpleDateFormat): String =
    "${fmt.format(Date(p.startMs))}–${fmt.format(Date(p.endMs))}"

@Composable
fun LiveTvScreen(
    model: LiveTvViewModel = hiltViewModel(),
) {
    val playerState = model.playerController.state.collectAsState()
    val channel by model.currentChannel.collectAsState()
    val bannerVisible by model.bannerVisible.collectAsState()
    val bannerEpg by model.bannerEpg.collectAsState()
    val tuneCount by model.tuneCount.collectAsState()
    val digits by model.digitBuffer.collectAsState()
    val pausedState = model.paused.collectAsState()
    val notice by model.noticeMessage.collectAsState()
    val recordSheetChannelState = model.recordSheetChannel.collectAsState()
    val recordingTreeUri by model.recordingTreeUri.collectAsState()
    val activeRecordingId by model.activeRecordingId.collectAsState()
    val activeRecordingChannelName by model.activeRecordingChannelName.collectAsState()
    val guideOpenState = model.guideOpen.collectAsState()
    val guideOpen by guideOpenState
    val sheetChannel by recordSheetChannelState
    val root = remember { FocusRequester() }
    // Per-screen OK press latch.
    val okPress = remember { OkPressState() }
    val keyHandler = remember(model) {
        LiveTvKeyHandler(okPress, model, guideOpenState, recordSheetChannelState, playerState, pausedState)
    }

    // Backgrounding pauses the stream and its retries; coming back resumes it unless the user paused.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    model.playerController.player.pause()
                    model.playerController.suspendRetries()
                }
                Lifecycle.Event.ON_START -> if (!pausedState.value) model.playerController.player.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LiveTvObserverDisposable(lifecycleOwner, observer, model)
    }
    // With no overlay holding focus, the root takes it back so its key handler sees the remote.
    LaunchedEffect(guideOpen, sheetChannel == null) {
        if (!guideOpen && sheetChannel == null) runCatching { root.requestFocus() }
    }
    // Keyed on tuneCount, so every tune restarts the banner's time.
    LaunchedEffect(tuneCount, bannerVisible) {
        if (bannerVisible) {
            delay(BANNER_HIDE_MS)
            model.hideBanner()
        }
    }
    // Back closes the sheet, then the guide, then the number entry; otherwise it leaves the screen.
    BackHandler(enabled = sheetChannel != null) { model.dismissRecordSheet() }
    BackHandler(enabled = sheetChannel == null && guideOpen) { model.closeGuide() }
    BackHandler(enabled = sheetChannel == null && !guideOpen && digits.isNotEmpty()) { model.cancelDigitEntry() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(root)
            .focusable()
            .onKeyEvent(keyHandler),
    ) {
        LiveVideo(model.playerController, Modifier.fillMaxSize())
        PlayerStatus(playerState.value, Modifier.align(Alignment.Center))
        if (pausedState.value) {
            Text(
                text = "\u23F8",
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge,
            )
        }
        if (activeRecordingId != null) {
            // The REC pill stays while a recording runs; a tap stops it.
            Text(
                text = "● REC" + (activeRecordingChannelName?.let { " $it" } ?: ""),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(24.dp)
                    .background(Color(0xFFE53935), RoundedCornerShape(50))
                    .clickable(onClick = model::stopRecording)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        if (digits.isNotEmpty()) {
            Text(
                text = digits,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(32.dp)
                    .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                color = Color.White,
                style = MaterialTheme.typography.displayMedium,
            )
        }
        val tuned = channel
        if (bannerVisible && tuned != null) {
            InfoBanner(tuned, bannerEpg, Modifier.align(Alignment.BottomCenter))
        }
        if (guideOpen) GuideOverlay(model)
        sheetChannel?.let { ch ->
            RecordNowSheet(
                channelName = ch.name,
                isRecording = activeRecordingId != null,
                activeChannelName = activeRecordingChannelName,
                isAppSink = recordingTreeUri == null,
                maxRecordingMs = RecordingService.MAX_RECORDING_MS,
                onStart = { durationMs -> model.startRecordNow(ch, durationMs) },
                onStop = model::stopRecording,
                onDismiss = model::dismissRecordSheet,
            )
        }
        TransientNotice(notice, Modifier.align(Alignment.TopCenter))
    }
}

/** The tuned stream on a TextureView bound to the screen's player. */
@Composable
private fun LiveVideo(controller: PlayerController, modifier: Modifier) {
    AndroidView(
        factory = { ctx -> TextureView(ctx).also(controller.player::setVideoTextureView) },
        modifier = modifier,
        onRelease = { view -> controller.player.clearVideoTextureView(view) },
    )
}

@Composable
private fun PlayerStatus(state: PlayerUiState, modifier: Modifier) {
    when (state) {
        is PlayerUiState.Buffering -> CircularProgressIndicator(modifier = modifier, color = WelrolinAccent)
        is PlayerUiState.Retrying -> Text(
            text = "Reconnecting (attempt ${state.attempt}/5)…",
            modifier = modifier,
            color = Color.White,
        )
        is PlayerUiState.Error -> Column(
            modifier = modifier
                .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text = state.message, color = Color.White)
            Text(text = "Press OK to retry", color = Color(0xFF8A93A6))
        }
        else -> Unit
    }
}

/** Channel number and name with the guide's Now and Next. */
@Composable
private fun InfoBanner(channel: ChannelEntity, epg: EpgLookup.NowNext?, modifier: Modifier) {
    val fmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xCC000000))
            .padding(horizontal = 48.dp, vertical = 24.dp),
    ) {
        Text(
            text = "${channel.number}  ${channel.name}",
            color = Color.White,
            style = MaterialTheme.typography.headlineSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        epg?.now?.let { Text("Now  ${timeRange(it, fmt)}  ${it.title}", color = Color.White, maxLines = 1) }
        epg?.next?.let { Text("Next  ${timeRange(it, fmt)}  ${it.title}", color = Color(0xFF8A93A6), maxLines = 1) }
    }
}

/** The guide grid: categories, a preview of the focused programme, the time ruler and the rows. */
@Composable
private fun GuideOverlay(model: LiveTvViewModel) {
    val categories by model.categories.collectAsState()
    val guideCategoryKeyState = model.guideCategoryKey.collectAsState()
    val dataState = model.guideData.collectAsState()
    val data = dataState.value
    val current by model.currentChannel.collectAsState()
    val categoryFocus = remember { FocusRequester() }
    val guideFocus = remember { FocusRequester() }
    val shiftFocus = remember { FocusRequester() }
    val hScroll = rememberScrollState()
    val listState = rememberLazyListState()
    val focusedRowChannelId = remember { mutableStateOf<Long?>(null) }
    var focusedRow by remember { mutableStateOf<GuideRow?>(null) }
    var focusedProgramme by remember { mutableStateOf<ProgrammeEntity?>(null) }
    var shifted by remember { mutableStateOf(false) }
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val fmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    LaunchedEffect(model) { model.categories.collect(CategoryAutoSelector(model)) }
    // The window follows the clock while the guide is open.
    LaunchedEffect(model) {
        while (true) {
            nowMs = System.currentTimeMillis()
            model.guideClockTick(nowMs)
            delay(60_000L)
        }
    }
    // The tuned channel's row takes the focus when rows arrive; with none, the categories do.
    val targetRowId = data.rows.firstOrNull { it.channel.id == current?.id }?.channel?.id
        ?: data.rows.firstOrNull()?.channel?.id
    LaunchedEffect(data.rows.isEmpty()) {
        if (data.rows.isEmpty()) {
            runCatching { categoryFocus.requestFocus() }
        } else {
            listState.scrollToItem(data.rows.indexOfFirst { it.channel.id == targetRowId }.coerceAtLeast(0))
            withFrameNanos { }
            runCatching { guideFocus.requestFocus() }
        }
    }
    // After paging, the focus returns to the row it was on once the new window has loaded.
    LaunchedEffect(data.windowStartMs) {
        if (shifted) {
            shifted = false
            withFrameNanos { }
            runCatching { shiftFocus.requestFocus() }
        }
    }
    val canShiftBack = data.windowStartMs > floorToHalfHour(nowMs)

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xF2000000))
            .onKeyEvent { e ->
                when (guideKeyAction(e.type == KeyEventType.KeyDown, e.nativeKeyEvent.keyCode)) {
                    GuideKeyAction.TOGGLE_PAUSE -> { model.togglePause(); true }
                    GuideKeyAction.OPEN_RECORD_SHEET -> { model.openRecordSheet(); true }
                    GuideKeyAction.NONE -> true
                    null -> false
                }
            },
    ) {
        LazyColumn(modifier = Modifier.width(220.dp).fillMaxHeight().padding(vertical = 16.dp)) {
            items(categories.size, key = { categories[it].key }) { i ->
                CategoryItemContent(categories, model, categoryFocus, guideCategoryKeyState)(this, i)
            }
        }
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxHeight().padding(16.dp)) {
            // The 2 h window fills what the channel column leaves, never narrower than 480 dp.
            val timelineWidthDp = (maxWidth.value - GUIDE_CHANNEL_WIDTH_DP).toInt().coerceAtLeast(480)
            Column {
                GuidePreview(focusedRow, focusedProgramme, nowMs, fmt)
                Row(modifier = Modifier.padding(start = GUIDE_CHANNEL_WIDTH_DP.dp)) {
                    Row(modifier = Modifier.horizontalScroll(hScroll)) {
                        for (i in 0 until 4) {
                            val label = if (data.windowStartMs == 0L) "" else fmt.format(Date(data.windowStartMs + i * 1_800_000L))
                            Text(
                                text = (if (i == 0 && canShiftBack) "◀ " else "") + label + (if (i == 3) "  ▶" else ""),
                                modifier = Modifier.width((timelineWidthDp / 4).dp),
                                color = Color(0xFF8A93A6),
                            )
                        }
                    }
                }
                if (data.rows.isEmpty()) {
                    Text(
                        text = if (categories.isEmpty()) "No channels — check your playlist in Settings"
                        else "No channels in this category",
                        modifier = Modifier.padding(24.dp),
                        color = Color.White,
                    )
                }
                LazyColumn(state = listState) {
                    items(data.rows.size, key = { data.rows[it].channel.stableKey }) { i ->
                        GuideRowContent(
                            items = data.rows,
                            vm = model,
                            timelineWidthDp = timelineWidthDp,
                            currentChannelId = current?.id,
                            targetRowId = targetRowId,
                            guideFocus = guideFocus,
                            shiftFocus = shiftFocus,
                            canShiftBack = canShiftBack,
                            hScroll = hScroll,
                            onRowFocused = { row ->
                                focusedRow = row
                                focusedRowChannelId.value = row.channel.id
                            },
                            onProgrammeFocused = { focusedProgramme = it },
                            onShiftWindow = { halfHours ->
                                shifted = true
                                model.guideShiftWindow(halfHours)
                            },
                            dataDelegate = dataState,
                            focusedRowChannelIdDelegate = focusedRowChannelId,
                        )(this, i)
                    }
                }
            }
        }
    }
}

private const val GUIDE_CHANNEL_WIDTH_DP = 180

/** What the focused cell holds and what OK and a held OK do there. */
@Composable
private fun GuidePreview(row: GuideRow?, programme: ProgrammeEntity?, nowMs: Long, fmt: SimpleDateFormat) {
    Column(modifier = Modifier.fillMaxWidth().height(112.dp).padding(bottom = 8.dp)) {
        if (programme != null) {
            Text(programme.title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                text = (row?.channel?.name?.let { "$it · " } ?: "") + timeRange(programme, fmt),
                color = Color(0xFF8A93A6),
            )
            programme.description?.let { Text(it, maxLines = 2, overflow = TextOverflow.Ellipsis) }
            Text(
                text = "OK watches · hold OK to " +
                    if (canScheduleProgramme(programme.startMs, nowMs)) "schedule a recording" else "record",
                color = WelrolinAccent,
            )
        } else if (row != null) {
            Text("${row.channel.number}  ${row.channel.name}", style = MaterialTheme.typography.titleLarge, maxLines = 1)
            Text("OK watches · hold OK to add or remove the favourite", color = WelrolinAccent)
        }
    }
}

/**
 * One channel row of the guide: the channel cell (OK tunes, a held OK toggles the favourite) and its
 * programmes over the window (OK tunes, a held OK records or schedules). Left on the first programme
 * pages back and Right on the last pages forward, each by half an hour.
 */
@Composable
internal fun GuideChannelRow(
    row: GuideRow,
    data: GuideData,
    timelineWidthDp: Int,
    isCurrentRow: Boolean,
    focusRequester: FocusRequester?,
    shiftFocusNode: FocusRequester?,
    canShiftBack: Boolean,
    hScroll: ScrollState,
    onRowFocused: (GuideRow) -> Unit,
    onProgrammeFocused: (ProgrammeEntity?) -> Unit,
    onTune: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRecordProgramme: (ProgrammeEntity) -> Unit,
    onShiftWindow: (Int) -> Unit,
) {
    val slots = remember(row.programmes, data.windowStartMs, data.windowEndMs, timelineWidthDp) {
        guideRowSlots(row.programmes, data.windowStartMs, data.windowEndMs, timelineWidthDp)
    }
    val cells = slots.filterIsInstance<GuideRowSlot.Cell>()
    // The initial and the after-paging focus land on the first programme, or on the channel cell.
    fun Modifier.focusTargets(first: Boolean): Modifier = this
        .then(if (first && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .then(if (first && shiftFocusNode != null) Modifier.focusRequester(shiftFocusNode) else Modifier)
    Row(
        modifier = Modifier
            .height(64.dp)
            .padding(vertical = 2.dp)
            .onFocusChanged { if (it.hasFocus) onRowFocused(row) },
    ) {
        Card(
            onClick = onTune,
            onLongClick = onToggleFavorite,
            modifier = Modifier
                .width(GUIDE_CHANNEL_WIDTH_DP.dp)
                .fillMaxHeight()
                .focusTargets(cells.isEmpty())
                .onFocusChanged { if (it.isFocused) onProgrammeFocused(null) },
        ) {
            Text(
                text = "${row.channel.number}  ${row.channel.name}",
                modifier = Modifier.padding(8.dp),
                color = if (isCurrentRow) WelrolinAccent else Color.Unspecified,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(modifier = Modifier.horizontalScroll(hScroll), horizontalArrangement = Arrangement.Start) {
            for (slot in slots) {
                when (slot) {
                    is GuideRowSlot.Gap -> Spacer(Modifier.width(slot.widthDp.dp))
                    is GuideRowSlot.Cell -> {
                        val first = slot === cells.first()
                        val last = slot === cells.last()
                        Card(
                            onClick = onTune,
                            onLongClick = { onRecordProgramme(slot.programme) },
                            modifier = Modifier
                                .width(slot.widthDp.dp)
                                .fillMaxHeight()
                                .padding(horizontal = 1.dp)
                                .focusTargets(first)
                                .onFocusChanged { if (it.isFocused) onProgrammeFocused(slot.programme) }
                                .onPreviewKeyEvent { e ->
                                    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                    when {
                                        e.key == Key.DirectionLeft && first && canShiftBack -> { onShiftWindow(-1); true }
                                        e.key == Key.DirectionRight && last -> { onShiftWindow(1); true }
                                        else -> false
                                    }
                                },
                        ) {
                            Text(
                                text = slot.programme.title,
                                modifier = Modifier.padding(8.dp),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}
