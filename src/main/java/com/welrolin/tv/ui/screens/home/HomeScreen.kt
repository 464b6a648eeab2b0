/*
 * Builds the home screen as one vertical list of optional sections fed by HomeViewModel state
 * flows: a playlist error banner, an empty-state message, and rails for continue watching,
 * recordings, favorite channels and categories. A transient notice is laid over the top of the
 * list. Each rail is added only when its list is non-empty, and the empty message only when all
 * four lists are empty. Taps go out through the navigation callbacks or to view-model methods; a
 * recording tap is first checked by recordingOpenNotice, so a running or failed recording shows a
 * notice instead of opening the player.
 */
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
import com.welrolin.tv.ui.Screen
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.RECORDING_IN_PROGRESS_NOTICE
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
    // Each collectAsState subscribes for as long as HomeScreen is in the composition, and every
    // new value emitted recomposes this function.
    val staleError by model.staleError.collectAsState()
    val continueItems by model.continueItems.collectAsState()
    val favoriteChannels by model.favoriteChannels.collectAsState()
    // The category cards State object is kept so that categoryRailItem receives the State itself
    // rather than a copy of the list; the delegate on the next line reads that same State for the
    // emptiness check below.
    val categoryCardsState = model.categoryCards.collectAsState()
    val categoryCards by categoryCardsState
    val recordings by model.recordings.collectAsState()
    val recordingResume by model.recordingResume.collectAsState()
    val noticeMessage by model.noticeMessage.collectAsState()
    // Inside a Box, later children are drawn above earlier ones, so the notice at the end floats
    // over the list instead of taking a row in it.
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The banner is the first item, so it sits above every rail; a null error adds no
            // item.
            staleError?.let { s ->
                item { PlaylistErrorBanner(s) }
            }

            // Recordings are part of the overall emptiness: a device
            // with only saved recordings is not empty.
            if (continueItems.isEmpty() && favoriteChannels.isEmpty() &&
                categoryCards.isEmpty() && recordings.isEmpty()
            ) item(content = ComposableSingletonsHomeScreenKt.emptyMessage)

            // For example, with no continue items, favorites or categories but two recordings, the
            // empty message is skipped and only the recordings rail appears.
            if (continueItems.isNotEmpty()) item {
                ContinueRail(continueItems, onNavigateRoute, model::toggleContinueFavorite)
            }

            // For a tap, a non-null notice is handed to showRecordingNotice; only a null notice
            // makes the elvis fall through to the player route built by recordingRoute.
            if (recordings.isNotEmpty()) item {
                RecordingsRail(
                    list = recordings,
                    resume = recordingResume,
                    flow = model.activeProgress,
                    // A recording still running or failed shows its notice; any other plays.
                    onRecordingClick = { tile ->
                        recordingOpenNotice(tile.status, tile.failureReason)?.let(model::showRecordingNotice)
                            ?: onNavigateRoute(recordingRoute(tile.id))
                    },
                    onRecordingAction = model::showManageRecordingsHint,
                    // The recordings library is the Recordings section of Settings.
                    trailing = {
                        Card(onClick = { onNavigateRoute(Screen.Settings.route) }, content = ComposableSingletonsHomeScreenKt.allRecordingsLink)
                    },
                )
            }

            // A long press toggles the favorite flag, so a channel can be removed straight from
            // this rail.
            if (favoriteChannels.isNotEmpty()) item {
                ChannelRail(
                    title = "Favorite Channels",
                    list = favoriteChannels,
                    onPlayChannel = onPlayChannel,
                    onChannelLongClick = model::toggleFavorite,
                    trailing = {
                        Card(onClick = onOpenFavorites, content = ComposableSingletonsHomeScreenKt.seeAllLink)
                    },
                )
            }

            // Added last, so categories always come after the other rails.
            if (categoryCards.isNotEmpty()) item(content = categoryRailItem(categoryCardsState, onOpenLiveTv))
        }
        // Drawn after the LazyColumn so it stays on top, pinned to the top center whatever the
        // scroll position.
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
    // ifBlank turns an empty or whitespace-only reason into null. FAILED with "  " gives "This
    // recording failed", FAILED with "Disk full" gives "Disk full", and any other status gives
    // null.
    val reason = failureReason?.ifBlank { null }
    // Statuses are matched as exact, case-sensitive strings, so "recording" in lowercase falls to
    // else and plays.
    return when (status) {
        "RECORDING" -> RECORDING_IN_PROGRESS_NOTICE
        "FAILED" -> reason ?: RECORDING_FAILED_NOTICE
        else -> null
    }
}

/** The route that plays a local recording. */
internal fun recordingRoute(id: Long): String = "vodplayer?itemKey=${Uri.encode("rec:$id")}&kind=RECORDING"

/**
 * The Home "Recordings" rail: this device's saved recordings. A tile's
 * long-press shows where to delete it; [trailing], when given, follows the last tile.
 */
@Composable
private fun RecordingsRail(
    list: List<RecordingTile>,
    resume: Map<String, Float>,
    flow: StateFlow<RecordingProgress?>,
    onRecordingClick: (RecordingTile) -> Unit,
    onRecordingAction: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    // remember keeps one formatter across recompositions; the default locale is read only when it
    // is first created.
    val timeFmt = remember { SimpleDateFormat("d MMM HH:mm", Locale.getDefault()) }
    Column {
        RailTitle("Recordings")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The tile builder is created once per LazyRow content pass and reused for every
            // index.
            val tile = recordingsRailRecordingItem(list, timeFmt, flow, resume, onRecordingAction, onRecordingClick)
            // Keys are recording ids, so ids must be unique within the list; LazyRow rejects
            // duplicate keys.
            items(list.size, key = { list[it].id }) { index -> tile(index) }
            // The trailing card comes after all tiles and has no key.
            if (trailing != null) item { trailing() }
        }
    }
}

/**
 * Emits the title and a 12dp spacer as two siblings, so they stack only when the caller places
 * them in a Column, as every rail here does.
 */
@Composable
internal fun RailTitle(title: String) {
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
            // Keyed by channel id, so a channel must not appear twice in the list.
            items(list.size, key = { list[it].id }) { index ->
                ChannelRailItem(index, list, onPlayChannel, onChannelLongClick)
            }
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
            // The key joins kind and itemKey, so a CHANNEL item and a non-channel item that share
            // itemKey 42 still get distinct keys.
            items(list.size, key = { "${list[it].kind}:${list[it].itemKey}" }) { index ->
                ContinueRailItem(index, list, onOpen, onItemLongClick)
            }
        }
    }
}

/**
 * Chooses between a logo-style card for channels and a poster card with progress for every other
 * kind; the click and long-press callbacks are passed through unchanged.
 */
@Composable
internal fun ContinueCard(
    item: ContinueItem,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Only the exact kind "CHANNEL" takes this branch; every other kind falls through to
    // PosterCard.
    if (item.kind == "CHANNEL") {
        // Mirrors ChannelCard; channels show no progress bar.
        Card(onClick = onClick, modifier = Modifier.width(160.dp), onLongClick = onLongClick) {
            Column(Modifier.padding(12.dp)) {
                // ContentScale.Fit keeps the whole image inside the 64dp strip, letterboxing it
                // rather than cropping.
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                    contentScale = ContentScale.Fit,
                )
                Spacer(Modifier.height(8.dp))
                Text(item.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    } else {
        // progressFraction is passed through unchanged, so its range is whatever the view model
        // produced.
        PosterCard(
            title = item.title,
            posterUrl = item.imageUrl,
            onClick = onClick,
            onLongClick = onLongClick,
            progressFraction = item.progressFraction,
        )
    }
}

/**
 * A 160dp card with the channel logo fitted into a 64dp strip and the channel number and name
 * below it; this is the same layout as the CHANNEL branch of ContinueCard.
 */
@Composable
fun ChannelCard(channel: ChannelEntity, onClick: () -> Unit, onLongClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.width(160.dp), onLongClick = onLongClick) {
        Column(Modifier.padding(12.dp)) {
            AsyncImage(model = channel.logoUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().height(64.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.height(8.dp))
            // Number and name are separated by two spaces on a single line that ellipsizes when
            // too long.
            Text("${channel.number}  ${channel.name}", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
