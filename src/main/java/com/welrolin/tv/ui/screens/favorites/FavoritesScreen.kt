/*
 * Shows the user's favourite channels, movies and series in a four-column grid, or a centred hint
 * when all three lists are empty. The screen reads five state flows from FavoritesViewModel, so
 * any change in them redraws it. A tap on a tile is passed to the caller's navigation callbacks,
 * and a long-press asks the model to unfavourite that item. The model's transient notice is drawn
 * at the top centre in both the empty and the filled state.
 */
package com.welrolin.tv.ui.screens.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.screens.home.ChannelCard

/**
 * Empty-state copy for the Favorites screen.
 *
 * Xtream sources can favourite channels, movies and series; other
 * sources only channels.
 */
fun favoritesEmptyMessage(isXtream: Boolean): String {
    // The text depends only on the flag: true returns the message naming channels, movies and
    // series, and false returns the channel-only one.
    if (isXtream) {
        return "Long-press any channel, movie, or series to add it here."
    }
    return "Long-press any channel to add it here."
}

@Composable
fun FavoritesScreen(
    onPlayChannel: (Long) -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    model: FavoritesViewModel = hiltViewModel()
) {
    // Reading each collected flow through the delegate makes the screen recompose whenever any of
    // these values changes.
    val channels by model.favoriteChannels.collectAsState()
    val movies by model.favoriteMovies.collectAsState()
    val series by model.favoriteSeries.collectAsState()
    val isXtream by model.isXtream.collectAsState()
    val notice by model.noticeMessage.collectAsState()

    // The empty state needs all three lists to be empty, so a single favourite of any kind shows
    // the grid instead. The notice is still drawn here so it stays visible once the last favourite
    // is gone.
    if (channels.isEmpty() && movies.isEmpty() && series.isEmpty()) {
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(favoritesEmptyMessage(isXtream))
            TransientNotice(notice, Modifier.align(Alignment.TopCenter))
        }
        // Returning early keeps the grid out of the composition.
        return
    }
    // The Box lets the notice be layered over the grid rather than placed beside it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (channels.isNotEmpty()) {
            // A span of maxLineSpan, which is all 4 columns, makes each header fill its own row,
            // so each section starts on a fresh line.
            item(span = { GridItemSpan(maxLineSpan) }, content = channelsSectionHeader)
            // Keys must be unique across the whole grid, so each kind gets a prefix: channel id 7
            // gives "ch:7" and cannot clash with a movie or series key.
            items(channels, key = { "ch:${it.id}" }) { ch ->
                val onClick = remember(ch.id) { { onPlayChannel(ch.id) } }
                val onLongClick = remember(ch.id) { { model.unfavoriteChannel(ch) } }
                ChannelCard(
                    channel = ch,
                    onClick = onClick,
                    onLongClick = onLongClick
                )
            }
        }
        if (movies.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }, content = moviesSectionHeader)
            // The movie's stableKey serves both as the grid key and as the value passed to
            // onOpenMovie.
            items(movies, key = { "movie:${it.stableKey}" }) { m ->
                val onClick = remember(m.stableKey) { { onOpenMovie(m.stableKey) } }
                val onLongClick = remember(m.stableKey) { { model.unfavoriteMovie(m) } }
                PosterCard(
                    title = m.name,
                    posterUrl = m.posterUrl,
                    onClick = onClick,
                    onLongClick = onLongClick
                )
            }
        }
        if (series.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }, content = seriesSectionHeader)
            // Series follow the same pattern as movies, with their own "series:" prefix.
            items(series, key = { "series:${it.stableKey}" }) { s ->
                val onClick = remember(s.stableKey) { { onOpenSeries(s.stableKey) } }
                val onLongClick = remember(s.stableKey) { { model.unfavoriteSeries(s) } }
                PosterCard(
                    title = s.name,
                    posterUrl = s.posterUrl,
                    onClick = onClick,
                    onLongClick = onLongClick
                )
            }
        }
    }
    // The notice comes after the grid, so it is drawn on top of the tiles.
    TransientNotice(notice, Modifier.align(Alignment.TopCenter))
    }
}

/**
 * Draws one section title in a muted grey, with top padding that opens a gap between sections.
 */
@Composable
internal fun FavoritesSectionHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleMedium,
        color = Color(0xFF8A93A6),
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
    )
}
