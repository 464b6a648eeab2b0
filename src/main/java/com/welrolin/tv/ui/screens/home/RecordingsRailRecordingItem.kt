/*
 * Builds an indexed lazy-list item that shows one RecordingTile as a RecordingCard, with the
 * channel name and formatted start time as its subtitle and resume progress looked up under "rec:"
 * plus the recording id.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welrolin.tv.data.recording.RecordingProgress
import com.welrolin.tv.ui.components.RecordingCard
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.StateFlow

/**
 * Every card gets the same onLongClick and the shared activeProgress flow; a tile with no resume
 * entry gets null progress, and an index outside items throws.
 */
fun recordingsRailRecordingItem(
    items: List<RecordingTile>,
    dateFmt: SimpleDateFormat,
    activeProgress: StateFlow<RecordingProgress?>,
    resume: Map<String, Float>,
    onLongClick: () -> Unit,
    onOpen: (RecordingTile) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val r = items[index]
    // Click handler is rebuilt only when the recording's id or status changes.
    val open = remember(r.id, r.status) { { onOpen(r) } }
    RecordingCard(
        title = r.title,
        subtitle = "${r.channelName} · ${dateFmt.format(Date(r.startedAtMs))}",
        status = r.status,
        recordingId = r.id,
        activeProgress = activeProgress,
        progressFraction = resume["rec:${r.id}"],
        onClick = open,
        onLongClick = onLongClick,
    )
}
