package com.welrolin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import coil.compose.SubcomposeAsyncImage

import com.welrolin.tv.ui.theme.WelrolinAccent
import com.welrolin.tv.ui.theme.WelrolinSurface

// Fixed width of a poster card.
private const val POSTER_WIDTH_DP = 120

/**
 * One poster tile: a portrait card with the poster image (or a text fallback
 * when no poster exists or it fails to load) over a single-line title.
 *
 * Focus/scale/press styling is Material 3 TV's [Card]; because that button
 * requires an on-click action there is no dumb variant — pass a no-op
 * (`{}`) lambda where a card should look interactive but not actionable.
 *
 * @param title The title rendered below the art.
 * @param posterUrl The poster URL; a null URL renders the text fallback immediately.
 * @param onClick Invoked on click/select.
 * @param onLongClick Invoked on remote long-press.
 * @param progressFraction Optional watch-progress fraction in 0..1 (coerced);
 * null hides the bar. Drawn as a thin accent bar pinned to the bottom of the
 * poster art, spanning its full width.
 */
@kotlin.OptIn(ExperimentalTvMaterial3Api::class)
@Composable
public fun PosterCard(
    title: String,
    posterUrl: String?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    progressFraction: Float? = null,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.width(width = POSTER_WIDTH_DP.dp),
        onLongClick = onLongClick,
    ) {
        // At the fixed 120 dp width, a 2:3 ratio gives 180 dp of art height. The loading, error
        // and fallback states all fill this box, so card height never depends on whether the image
        // loads.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(ratio = 2f / 3f)) {
            // A null URL starts no image request and shows no loading placeholder; the fallback
            // appears at once.
            if (posterUrl == null) {
                PosterFallbackTile(title = title)
            } else {
                // The error slot reuses the fallback tile, so a failed load looks the same as a
                // missing poster.
                SubcomposeAsyncImage(
                    model = posterUrl,
                    // The image is a visual duplicate of the title text beside it.
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    loading = { Box(modifier = Modifier.fillMaxSize().background(color = WelrolinSurface)) },
                    error = { PosterFallbackTile(title = title) },
                    contentScale = ContentScale.Crop,
                )
            }
            // Drawn after the image in the same Box, so the bar paints over the art. Out-of-range
            // values are clamped, so 1.4 draws a full bar and -0.2 an empty one.
            progressFraction?.let { fraction ->
                LinearProgressIndicator(
                    progress = { fraction.coerceIn(minimumValue = 0f, maximumValue = 1f) },
                    modifier =
                        Modifier
                            .align(alignment = Alignment.BottomCenter)
                            .fillMaxWidth(),
                    color = WelrolinAccent,
                    trackColor = Color.Black.copy(alpha = 0.5f),
                )
            }
        }
        // A single line keeps every card's total height equal, whatever the title length.
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Text-only tile shown in place of a missing or failed poster image. */
@Composable
private fun PosterFallbackTile(title: String) {
    Box(
        modifier = Modifier.fillMaxSize().background(color = WelrolinSurface),
        contentAlignment = Alignment.Center,
    ) {
        // Here the title is the whole artwork, so it gets two centered lines instead of one.
        Text(
            text = title,
            modifier = Modifier.padding(all = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
