package com.welrolin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.recording.RecordingProgress
import com.welrolin.tv.ui.theme.WelrolinAccent
import com.welrolin.tv.ui.theme.WelrolinSurface
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/** Short badge label for a recording status, or null when the status gets no badge. */
fun recordingBadge(status: String): String? = when (status) {
    "RECORDING" -> "REC"
    "INTERRUPTED" -> "Partial"
    "FAILED" -> "Failed"
    else -> null
}

fun formatRecordedBytes(bytes: Long): String {
    // Zero and negative byte counts both show as "0 MB".
    if (bytes <= 0L) return "0 MB"
    val mb = bytes / (1024.0 * 1024.0)
    // Below 1 GiB the size is whole MB, truncated: 1,572,864 bytes gives "1 MB". From 1 GiB it is
    // GB with one decimal: 1,610,612,736 bytes gives "1.5 GB". Locale.US keeps the decimal point a
    // dot.
    return if (bytes < 1024L * 1024L * 1024L) String.format(Locale.US, "%d MB", mb.toLong())
    else String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024.0 * 1024.0))
}

fun formatElapsed(elapsedMs: Long): String {
    // Negative times clamp to zero and milliseconds truncate to whole seconds. Hours do not wrap
    // at 24: 90,061,000 ms gives "25:01:01".
    val total = elapsedMs.coerceAtLeast(0L) / 1000L
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
}

// The recordings grid tile width in dp (tile height derives from the poster aspect ratio).
private const val RECORDING_WIDTH_DP = 200

/** Recording tile: a poster with a status badge and optional progress bar, above a caption. */
@Composable
fun RecordingCard(
    title: String,
    subtitle: String,
    status: String,
    recordingId: Long,
    /**
     * Shared live progress source. Collected only by [RecordingLiveCounter], keyed by
     * [recordingId], while a RECORDING row is rendered.
     */
    activeProgress: StateFlow<RecordingProgress?>,
    /**
     * 0f..1f fill for the poster's progress bar, or null for no bar.
     */
    progressFraction: Float?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.width(RECORDING_WIDTH_DP.dp),
        onLongClick = onLongClick,
    ) {
        // The poster: fills the tile width at a 16:9 aspect ratio; the badge and progress bar are
        // overlaid on it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(WelrolinSurface),
        ) {
            // The poster has no image, so the title is drawn centered on it, up to three lines,
            // and repeated on one line in the caption.
            Text(
                text = title,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(12.dp),
            )

            // Status badge, pinned top-start on the poster.
            recordingBadge(status)?.let { badgeText ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    // Only RECORDING gets the filled circle; the INTERRUPTED and FAILED badges are
                    // text only.
                    if (status == "RECORDING") {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(Color(0xFFE53935), CircleShape),
                        )
                    }
                    Text(badgeText, style = MaterialTheme.typography.bodySmall, color = Color.White)
                }
            }

            // Progress bar along the poster bottom, only when a fraction is present.
            progressFraction?.let { fraction ->
                LinearProgressIndicator(
                    progress = { fraction.coerceIn(0f, 1f) },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    color = WelrolinAccent,
                    trackColor = Color.Black.copy(alpha = 0.5f),
                )
            }
        }

        // Caption under the poster: title, then either the live counter (RECORDING rows) or the subtitle.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
        ) {
            Text(title, style = MaterialTheme.typography.bodySmall, color = Color.Unspecified, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle is replaced by the counter while recording, so a RECORDING row never
            // shows its subtitle.
            if (status == "RECORDING") {
                RecordingLiveCounter(recordingId = recordingId, flow = activeProgress)
            } else {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.6f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Live size and elapsed time for one RECORDING row. Reading the flow here, not in RecordingCard,
 * means only this counter recomposes when progress changes.
 */
@Composable
private fun RecordingLiveCounter(
    recordingId: Long,
    flow: StateFlow<RecordingProgress?>,
) {
    // Every card receives the same shared flow, so the latest value may describe a different
    // recording; it is filtered by id below.
    val collected = flow.collectAsState().value
    // Only show progress that belongs to this recording.
    val progress = collected?.takeIf { it.recordingId == recordingId }

    // Until progress for this recording arrives, which includes when the flow holds another
    // recording's progress, a fixed placeholder is shown instead of zeros.
    val text = if (progress == null) {
        "Recording…"
    } else {
        "${formatRecordedBytes(progress.bytesWritten)} · ${formatElapsed(progress.elapsedMs)}"
    }
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = WelrolinAccent,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
