/*
 * Renders a TV movie detail page driven entirely by a view model's state flows. MovieDetailScreen
 * collects four flows: load state, enrichment state, resume label and favorite flag. It refreshes
 * the resume label on entry and moves focus between a focusable root and the play button depending
 * on whether the movie has loaded. Once the state is Ready, MovieDetailContent lays out the poster
 * and text, and routes Play clicks to the caller's onPlay while favorite and retry clicks go back
 * to the view model.
 */
package com.welrolin.tv.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.ui.theme.WelrolinSurface

@Composable
fun MovieDetailScreen(
    onPlay: (String) -> Unit,
    vm: MovieDetailViewModel = hiltViewModel(),
) {
    // Each collectAsState recomposes the screen whenever its flow emits, so every value below
    // always reflects the view model's latest state.
    val uiState by vm.state.collectAsState()
    val enrichState by vm.enrichState.collectAsState()
    val resumeLabel by vm.resumeLabel.collectAsState()
    val isFavorite by vm.isFavorite.collectAsState()
    val rootFocus = remember { FocusRequester() }
    val playFocus = remember { FocusRequester() }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refreshResume() }

    val ready = uiState is MovieDetailState.Ready
    // Keyed on ready, so the effect reruns whenever the movie switches between loaded and not
    // loaded.
    LaunchedEffect(ready) {
        // Focus the play button once the movie is loaded, otherwise keep focus on the root.
        runCatching {
            // requestFocus throws if its requester is not yet attached to a node, and runCatching
            // keeps such a miss from crashing the screen.
            if (ready) playFocus.requestFocus() else rootFocus.requestFocus()
        }
    }

    // The root is focusable so D-pad focus has a target while Loading and Missing show no buttons.
    Box(
        Modifier
            .fillMaxSize()
            .focusRequester(rootFocus)
            .focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        // uiState is a delegated property and cannot be smart-cast, so it is captured in a local
        // val that lets state.message and state.movie resolve.
        when (val state = uiState) {
            is MovieDetailState.Loading -> Box(Modifier.fillMaxSize())
            is MovieDetailState.Missing -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    state.message,
                    modifier = Modifier.padding(48.dp),
                    color = Color(0xFF8A93A6),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            is MovieDetailState.Ready -> MovieDetailContent(
                movie = state.movie,
                enrichState = enrichState,
                resumeLabel = resumeLabel,
                isFavorite = isFavorite,
                playFocus = playFocus,
                onPlay = onPlay,
                onToggleFavorite = vm::toggleFavorite,
                onRetry = vm::retryDetails,
            )
        }
    }
}

@Composable
private fun MovieDetailContent(
    movie: MovieEntity,
    enrichState: DetailEnrichState,
    resumeLabel: String?,
    isFavorite: Boolean,
    playFocus: FocusRequester,
    onPlay: (String) -> Unit,
    onToggleFavorite: () -> Unit,
    onRetry: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(48.dp),
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // At 220dp wide with a 2:3 ratio, the poster box is 330dp tall, and the surface colour
        // shows whenever no image is drawn.
        Box(
            modifier = Modifier
                .width(220.dp)
                .aspectRatio(2f / 3f)
                .background(WelrolinSurface),
        ) {
            AsyncImage(
                model = movie.posterUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = movie.name,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // With year 2010 and a rating that displayRating turns into "8.1", meta reads "2010  ·
            // ★ 8.1". If both are null, the list is empty and the line and its spacer are skipped.
            val meta = buildList {
                movie.year?.let { add(it.toString()) }
                MovieDisplay.displayRating(movie.rating)?.let { add("★ $it") }
            }
            if (meta.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = meta.joinToString("  ·  "),
                    color = Color(0xFF8A93A6),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            Spacer(Modifier.height(16.dp))
            val plot = movie.plot
            // A stored plot takes precedence. Enrichment status appears only when plot is null,
            // and any state other than Loading or Failed leaves the area blank.
            if (plot != null) {
                Text(
                    text = plot,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis,
                )
            } else when (enrichState) {
                is DetailEnrichState.Loading ->
                    Text("Loading details…", color = Color(0xFF8A93A6), style = MaterialTheme.typography.bodyLarge)
                is DetailEnrichState.Failed ->
                    Text(enrichState.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyLarge)
                else ->
                    Unit
            }
            Spacer(Modifier.height(32.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Play passes the movie's stableKey, not its name, to the caller.
                Button(
                    onClick = { onPlay(movie.stableKey) },
                    modifier = Modifier.focusRequester(playFocus),
                ) {
                    // A null resume label falls back to the plain "Play" text.
                    Text(resumeLabel ?: "Play")
                }
                Button(
                    onClick = onToggleFavorite,
                ) {
                    Text(if (isFavorite) "Remove from Favorites" else "Add to Favorites")
                }
                // Retry exists only in the Failed state, so it appears and disappears as
                // enrichState changes and calls retryDetails.
                if (enrichState is DetailEnrichState.Failed) {
                    Button(onClick = onRetry) { Text("Retry") }
                }
            }
        }
    }
}
