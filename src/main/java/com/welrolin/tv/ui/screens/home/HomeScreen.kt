package com.welrolin.tv.ui.screens.home

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.recording.RecordingProgress
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.TransientNotice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

@Composable
fun HomeScreen(
    onPlayChannel: (Long) -> Unit,
    onOpenLiveTv: () -> Unit,
    onOpenFavorites: () -> Unit,
    onNavigateRoute: (String) -> Unit,
    model: HomeViewModel = hiltViewModel(),
) {
    val staleError by model.staleError.collectAsState()
    val continueItems by model.continueItems.collectAsState()
    val favoriteChannels by model.favoriteChannels.collectAsState()
    val categoryCards by model.categoryCards.collectAsState()
    val recordings by model.recordings.collectAsState()
    val recordingResume by model.recordingResume.collectAsState()
    val noticeMessage by model.noticeMessage.collectAsState()
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The banner is the first item and can appear together with the empty state.
            staleError?.let { s ->
                item { StaleErrorBanner(s) }
            }

            // Recordings are part of the overall emptiness: a device
            // with only saved recordings is not empty.
            if (continueItems.isEmpty() && favoriteChannels.isEmpty() &&
                categoryCards.isEmpty() && recordings.isEmpty()
            ) item { HomeEmptyState() }

            // Rails are ordered: continue, recordings, favorites, categories. Each one is omitted
            // when its list is empty.
            if (continueItems.isNotEmpty()) item {
                ContinueRail(continueItems, onNavigateRoute, model::onContinueItemLongClick)
            }

            if (recordings.isNotEmpty()) item {
                RecordingsRail(
                    list = recordings,
                    resume = recordingResume,
                    flow = model.recordingProgress,
                    onRecordingClick = model::onRecordingClick,
                    onRecordingAction = model::onRecordingAction,
                    trailing = {
                        PrimaryButton(
                            label = "Open recording library",
                            onClick = { onNavigateRoute(Routes.RECORDINGS) },
                        )
                    },
                )
            }

            if (favoriteChannels.isNotEmpty()) item {
                ChannelRail(
                    title = "Favorite Channels",
                    list = favoriteChannels,
                    onPlayChannel = onPlayChannel,
                    onChannelLongClick = model::onChannelLongClick,
                    trailing = {
                        PrimaryButton(label = "Open Live TV", onClick = onOpenFavorites)
                    },
                )
            }

            if (categoryCards.isNotEmpty()) item {
                Column {
                    RailTitle("Your categories")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Category ids key the row and must not repeat.
                        items(categoryCards, key = { it.id }) { c ->
                            // Category card; opens Live TV.
                            Card(
                                onClick = onOpenLiveTv,
                                modifier = Modifier.padding(8.dp).width(180.dp).height(96.dp),
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxSize().padding(12.dp),
                                    verticalArrangement = Arrangement.Center,
                                ) {
                                    Text(
                                        text = c.name.orEmpty(),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(text = c.channelNumberLabel(), maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is drawn after the list in the Box, so it overlays the top of the scrolled content.
        TransientNotice(noticeMessage, Modifier.align(Alignment.TopCenter))
    }
}

/** The rail's own cap. */
internal const val RECORDINGS_RAIL_CAP = 15

/** Message for a recording row that is FAILED with no reason. */
internal const val RECORDING_FAILED_NOTICE = "This recording failed"

/**
 * The notice to show when a recording with [status] is opened; a
 * non-blank [failureReason] is shown for a FAILED one. Pure and
 * unit-testable; `null` lets playback proceed.
 */
internal fun recordingOpenNotice(status: String, failureReason: String?): String? {
    // A blank reason counts as missing, so a FAILED row with "  " shows RECORDING_FAILED_NOTICE.
    // Statuses other than RECORDING and FAILED, such as UPLOADED, return null and let playback
    // proceed.
    val reason = failureReason?.ifBlank { null }
    return when (status) {
        "RECORDING" -> "This recording is still in progress"
        "FAILED" -> reason ?: RECORDING_FAILED_NOTICE
        else -> null
    }
}

/** The route that plays a local recording. */
internal fun recordingRoute(id: Long): String = "vodplayer?itemKey=${Uri.encode("rec:$id")}&kind=RECORDING"

/**
 * The Home "Recordings" rail: this device's saved recordings. A tile's
 * long-press offers delete; [trailing], when given, follows the last tile.
 */
@Composable
private fun RecordingsRail(
    list: List<RecordingTile>,
    resume: Map<String, Float>,
    flow: StateFlow<RecordingProgress>,
    onRecordingClick: (RecordingTile) -> Unit,
    onRecordingAction: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    // This is remembered once per composition, so the device locale is read on first composition
    // only. The pattern has no year: day, short month, 24-hour time.
    val timeFmt = remember { SimpleDateFormat("d MMM HH:mm", Locale.getDefault()) }
    Column {
        RailTitle("Recordings")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Keys are recording ids and must be unique in the row.
            items(list, key = { it.id }) { tile ->
                val suffix = when {
                    // Only UPLOADED and FAILED get a suffix line; other statuses show none.
                    tile.status == "UPLOADED" -> " · Uploaded"
                    tile.status == "FAILED" -> " · Failed"
                    else -> null
                }
                // Resume positions are keyed "rec:<id>", the same itemKey that recordingRoute
                // encodes; a tile with id 7 looks up "rec:7". A missing entry hides the watched
                // line.
                val resumeFraction = resume["rec:${tile.id}"]
                // This is remembered inside the id-keyed item, so an open delete dialog stays with
                // its tile when the list reorders.
                var showDelete by remember { mutableStateOf(false) }
                Card(
                    onClick = { onRecordingClick(tile) },
                    onLongClick = { showDelete = true },
                    modifier = Modifier.width(200.dp),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        BidiTitleRow(
                            title = "${tile.sourceChannelName} · ${timeFmt.format(Date(tile.completedAtEpochMs))}",
                            badge = "▶",
                            modifier = Modifier.fillMaxWidth(),
                        )
                        if (suffix != null) {
                            Text(text = suffix, maxLines = 1)
                        }
                        if (resumeFraction != null) {
                            // toInt truncates, so 0.999 shows "99% watched" and only a stored 1.0
                            // reaches 100%.
                            Text(text = "${(resumeFraction * 100).toInt()}% watched", maxLines = 1)
                        }
                    }
                    // This sits outside the padded Column, so it spans the card under the text
                    // with its own 12dp side padding.
                    RecordingProgressBar(
                        id = tile.id, flow = flow,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    )
                }
                // A tile still RECORDING gets the refusal variant; every other status asks for
                // confirmation. onConfirm hides the dialog before running the action.
                if (showDelete) RecordingDeleteDialog(
                    title = tile.sourceChannelName,
                    deletable = when {
                        tile.status == "RECORDING" ->
                            com.welrolin.tv.data.recording.DeleteDecision.REFUSE_RECORDING
                        else -> com.welrolin.tv.data.recording.DeleteDecision.CONFIRM
                    },
                    onConfirm = { showDelete = false; onRecordingAction() },
                    onDismiss = { showDelete = false },
                )
            }
            // The trailing button is its own item after the tiles and scrolls with them.
            if (trailing != null) item { trailing() }
        }
    }
}

@Composable
private fun RailTitle(title: String) {
    // This emits two siblings into the caller's layout, so it must be called inside a Column to
    // stack the title above the 12dp gap.
    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(12.dp))
}

/**
 * A titled channel rail; [trailing], when given, is appended after the
 * last tile.
 */
@Composable
private fun ChannelRail(
    title: String,
    list: List<ChannelEntity>,
    onPlayChannel: (Long) -> Unit,
    onChannelLongClick: (ChannelEntity) -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    Column {
        RailTitle(title)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            items(list, key = { it.id }) { c ->
                ChannelCard(c, onClick = { onPlayChannel(c.id) }, onLongClick = { onChannelLongClick(c) })
            }
            // This is appended after the last channel tile in the same row.
            if (trailing != null) item { trailing() }
        }
    }
}

/** The "Continue Watching" rail. */
@Composable
private fun ContinueRail(
    list: List<ContinueItem>,
    onOpen: (String) -> Unit,
    onItemLongClick: (ContinueItem) -> Unit,
) {
    Column {
        RailTitle("Continue Watching")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The key joins kind and itemKey because the same itemKey can appear under two kinds.
            // LazyRow throws on duplicate keys.
            items(list, key = { "${it.kind}:${it.itemKey}" }) { c ->
                ContinueCard(
                    c,
                    onClick = { onOpen(c.itemKey) },
                    onLongClick = { onItemLongClick(c) },
                )
            }
        }
    }
}

@Composable
private fun ContinueCard(
    entry: ContinueItem,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Only kind "CHANNEL" gets the logo card. Every other kind uses PosterCard with a progress
    // fraction.
    if (entry.kind == "CHANNEL") {
        // Mirrors ChannelCard; channels show no progress bar.
        Card(onClick = onClick, modifier = Modifier.width(160.dp), onLongClick = onLongClick) {
            Column(Modifier.padding(12.dp)) {
                AsyncImage(
                    model = entry.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                    contentScale = ContentScale.Fit,
                )
                Spacer(Modifier.height(8.dp))
                Text(entry.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    } else {
        PosterCard(
            title = entry.title,
            imageUrl = entry.imageUrl,
            onClick = onClick,
            onLongClick = onLongClick,
            progressFraction = entry.progressFraction,
        )
    }
}

@Composable
fun ChannelCard(channel: ChannelEntity, onClick: () -> Unit, onLongClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.width(160.dp), onLongClick = onLongClick) {
        Column(Modifier.padding(12.dp)) {
            AsyncImage(model = channel.logoUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().height(64.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.height(8.dp))
            // Two spaces separate the number from the name.
            Text("${channel.number}  ${channel.name}", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
