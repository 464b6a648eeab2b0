/*
 * Renders the Movies screen by collecting the view model's state flows and choosing one layout per
 * composition: a blank box, a centred message, or a category sidebar beside a poster grid. The
 * sidebar and grid hand selection, open, favourite and scroll events back to the view model, whose
 * flows then drive the next recomposition. An error banner can sit above the grid while older
 * posters stay visible, and a transient notice is drawn over every layout.
 */
package com.welrolin.tv.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.welrolin.tv.data.db.MoviePoster
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.VodCategoryEntity
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.theme.WelrolinSurface

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The Movies home: a category sidebar + a poster-grid catalogue. Only populated for an
 * Xtream profile; otherwise a short message. [onOpenMovie] routes a card (by its stable key)
 * to the movie detail.
 *
 * The grid reports the loaded item count and the last visible index to the view model as the
 * user scrolls.
 */
@Composable
fun MoviesScreen(
    onOpenMovie: (stableKey: String) -> Unit,
    model: MoviesViewModel = hiltViewModel(),
) {
    // Each flow is collected as Compose state, so any new value from the view model recomposes
    // this function with the latest snapshot of all seven.
    val profile by model.profile.collectAsState()
    val categories by model.categories.collectAsState()
    val selectedCategoryKey by model.selectedCategoryKey.collectAsState()
    val posters by model.posters.collectAsState()
    val movieCount by model.movieCount.collectAsState()
    val lastVodError by model.lastVodError.collectAsState()
    val noticeMessage by model.noticeMessage.collectAsState()

    // A null profile gives false here, and errorMessage is null for any non-Xtream profile, so VOD
    // errors never reach the message branches below.
    val isXtream = profile?.type == ProfileType.XTREAM
    val errorMessage = if (isXtream) lastVodError else null

    Box(modifier = Modifier.fillMaxSize()) {
        // Branches are tried in order and the first match wins. With a count of 0 and no error, a
        // profile never refreshed shows the loading text, while one with vodLastRefreshedAt set
        // shows the empty-catalogue text. A count of 0 with an error shows the error text.
        when {
            profile == null -> Box(modifier = Modifier.fillMaxSize())
            !isXtream -> MoviesMessage("Movies need an Xtream profile — this playlist doesn't provide a VOD catalogue.")
            // A null count means it is not known yet, so a blank box is drawn instead of an empty
            // or loading message.
            movieCount == null -> Box(modifier = Modifier.fillMaxSize())
            movieCount == 0 && errorMessage == null && profile?.vodLastRefreshedAt == null ->
                MoviesMessage("Loading the catalogue for the first time…")
            movieCount == 0 && errorMessage == null -> MoviesMessage("No movies in this catalogue yet — refresh in Settings.")
            movieCount == 0 -> MoviesMessage("Couldn't load the movie catalogue. ($errorMessage)", color = MaterialTheme.colorScheme.error)
            else -> {
                // Reached for any non-null, non-zero movie count.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    CategoryPane(
                        categories = categories,
                        selectedKey = selectedCategoryKey,
                        onSelect = model::select,
                    )
                    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                        // An error with movies present shows the banner above the grid instead of
                        // replacing it.
                        if (errorMessage != null) VodErrorNotice(errorMessage)
                        MovieGrid(
                            posters = posters,
                            selectedKey = selectedCategoryKey,
                            onOpenMovie = onOpenMovie,
                            onToggleFavorite = model::toggleFavorite,
                            onScrolled = model::onGridScrolled,
                        )
                    }
                }
            }
        }
        // Transient notice overlay, pinned to the top centre.
        TransientNotice(message = noticeMessage, modifier = Modifier.align(Alignment.TopCenter))
    }
}

/** The category sidebar; selecting an entry calls [onSelect] with its key. */
@Composable
private fun CategoryPane(
    categories: List<VodCategoryEntity>,
    selectedKey: String?,
    onSelect: (String) -> Unit,
) {
    // The sidebar has a fixed 220dp width, and the grid column fills the rest of the row.
    LazyColumn(
        modifier = Modifier
            .width(220.dp)
            .fillMaxHeight()
            .background(WelrolinSurface)
            .padding(horizontal = 8.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Category keys serve as lazy-list keys, so they must be unique within the list.
        items(count = categories.size, key = { categories[it].key }) { index ->
            val category = categories[index]
            ListItem(
                selected = category.key == selectedKey,
                onClick = remember(category.key) { { onSelect(category.key) } },
                headlineContent = {
                    Text(category.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
            )
        }
    }
}

/**
 * Shows posters in an adaptive grid whose scroll state is shared by both effects below. It resets
 * to the top when the category changes, including on first composition, and reports scroll
 * progress upward.
 */
@Composable
private fun MovieGrid(
    posters: List<MoviePoster>,
    selectedKey: String?,
    onOpenMovie: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onScrolled: (loadedCount: Int, lastVisibleIndex: Int) -> Unit,
) {
    val gridState = rememberLazyGridState()
    // Scroll back to the top whenever the selected category changes.
    LaunchedEffect(selectedKey) { gridState.scrollToItem(0) }
    // Reports the loaded item count and the last visible index as the user scrolls.
    LaunchedEffect(gridState) {
        // snapshotFlow re-runs this block whenever the layout info it reads changes. It emits the
        // total item count with the last visible index, or -1 when nothing is visible. For
        // example, 60 loaded posters with item 59 on screen yields onScrolled(60, 59), and
        // distinctUntilChanged skips identical repeats.
        snapshotFlow {
            val info = gridState.layoutInfo
            info.totalItemsCount to (info.visibleItemsInfo.lastOrNull()?.index ?: -1)
        }
            .distinctUntilChanged()
            .collect { (loaded, lastVisible) -> onScrolled(loaded, lastVisible) }
    }
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 120.dp),
        contentPadding = PaddingValues(32.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
    ) {
        // stableKey is both the lazy-grid key and the value passed to the callbacks, so it must be
        // unique among posters.
        items(count = posters.size, key = { posters[it].stableKey }) { index ->
            val poster = posters[index]
            // A click opens the movie and a long click toggles its favourite, both identified by
            // the same stable key.
            PosterCard(
                title = poster.name,
                posterUrl = poster.posterUrl,
                onClick = remember(poster.stableKey) { { onOpenMovie(poster.stableKey) } },
                onLongClick = remember(poster.stableKey) { { onToggleFavorite(poster.stableKey) } },
            )
        }
    }
}

/**
 * A full-width banner in the error colours, shown only above a grid that still has movies.
 */
@Composable
private fun VodErrorNotice(message: String) {
    Text(
        text = "Movie catalogue refresh failed — showing last good data. ($message)",
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(12.dp),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * Centres a padded message over the whole area. The grey default is used unless a caller passes a
 * colour, as the error branch does.
 */
@Composable
private fun MoviesMessage(message: String, color: Color = Color(0xFF8A93A6)) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = message, color = color, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(48.dp))
    }
}
