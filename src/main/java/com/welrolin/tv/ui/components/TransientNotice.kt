package com.welrolin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** How long a transient notice stays on screen before clearing. */
public const val TRANSIENT_NOTICE_MS: Long = 5_000L // 5s

/** Shown after a favorite toggle adds an item. */
public const val FAVORITE_ADDED_NOTICE: String = "Added to Favorites"

/** Shown after a favorite toggle removes an item. */
public const val FAVORITE_REMOVED_NOTICE: String = "Removed from Favorites"

/** Notice for a recording that is still in progress. */
public const val RECORDING_IN_PROGRESS_NOTICE: String = "This recording is still in progress"

/** Notice for a stopped recording; the partial file is kept. */
public const val RECORDING_STOPPED_NOTICE: String = "Recording stopped — the partial file is kept"

/** The favorite-toggle feedback message for the new state (not the old one). */
public fun favoriteToggleNotice(wasFavorite: Boolean): String =
    if (wasFavorite) FAVORITE_REMOVED_NOTICE else FAVORITE_ADDED_NOTICE

/**
 * A brief, renders-nothing-by-default text banner used as ephemeral screen feedback
 * (e.g. "Added to Favorites"). Passing null shows nothing; the CALLER clears the
 * message after [TRANSIENT_NOTICE_MS] (show -> wait -> null) — this composable only
 * renders.
 *
 * Styled as white [MaterialTheme.typography.bodyMedium] text on an 80%-black
 * rounded box, 10 dp x 16 dp padding, with a 32 dp outer inset.
 *
 * @param message The banner text, or null to render nothing.
 */
@Composable
public fun TransientNotice(
    message: String?,
    modifier: Modifier = Modifier,
) {
    // Renders nothing when there is no message — the empty case emits no layout node at all.
    message?.let { text ->
        Text(
            text = text,
            modifier =
                modifier
                    .padding(all = 32.dp)
                    .background(
                        color = Color.Black.copy(alpha = 0.8f),
                        shape = RoundedCornerShape(size = 8.dp),
                    ).padding(horizontal = 16.dp, vertical = 10.dp),
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
