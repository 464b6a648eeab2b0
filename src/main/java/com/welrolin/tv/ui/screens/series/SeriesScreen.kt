/*
 * Draws the series browsing screen from SeriesViewModel's state flows, showing a blank box, a
 * centred message, or a category list beside a poster grid. SeriesScreen collects each flow and
 * passes slices of that state, along with view-model callbacks, down to CategoryPane and
 * SeriesGrid. Picking a category, long-pressing a poster and scrolling the grid all report back to
 * the view model, while tapping a poster calls onOpenSeries with its stableKey. The grid returns
 * to the top whenever the selected category key changes. A transient notice is drawn over
 * whichever state is showing.
 */
package com.welrolin.tv.ui.screens.series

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.SeriesPoster
import com.welrolin.tv.data.db.VodCategoryEntity
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.theme.WelrolinSurface
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The root Series surface: a two-pane layout with a category pane and a grid of series posters;
 * tapping a poster opens that series via [onOpenSeries].
 * Renders one of several states based on the active profile: no profile → bare background,
 * non-Xtream → honest message, empty list → loading, error or "refresh in Settings" message,
 * otherwise the category pane + series grid. Long-press a card to toggle favorites.
 */
@Composable
fun SeriesScreen(
    onOpenSeries: (String) -> Unit,
    model: SeriesViewModel = hiltViewModel(),
) {
    val profile by model.profile.collectAsState()
    val categories by model.categories.collectAsState()
    val selectedKey by model.selectedCategoryKey.collectAsState()
    val posters by model.posters.collectAsState()
    val seriesCount by model.seriesCount.collectAsState()
    val lastVodError by model.lastVodError.collectAsState()
    val noticeMessage by model.noticeMessage.collectAsState()
    // profile is a delegated property, so it is copied into a local val to let the compiler
    // smart-cast it to non-null in the branches after the null check.
    val activeProfile = profile
    // A VOD error only counts for an XTREAM profile; for any other type vodError is null whatever
    // lastVodError holds.
    val vodError = if (activeProfile?.type == ProfileType.XTREAM) lastVodError else null

    // The transient notice is drawn on top of whichever content state is shown.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The first matching branch wins, so a null count hides every message, and the error text
        // only replaces content once the count is known to be zero. Example: count 0, no error and
        // vodLastRefreshedAt null shows the loading text, while the same count after an earlier
        // refresh falls through to the refresh hint.
        when {
            activeProfile == null -> Box(Modifier.fillMaxSize()) // bare background while no profile is active
            activeProfile.type != ProfileType.XTREAM -> SeriesMessage(
                "Series need an Xtream profile — this playlist doesn't provide a VOD catalogue.",
            )
            seriesCount == null -> Box(Modifier.fillMaxSize()) // count not known yet; never paint a false state
            vodError == null && seriesCount == 0 && activeProfile.vodLastRefreshedAt == null ->
                SeriesMessage("Loading the catalogue for the first time…")
            vodError != null && seriesCount == 0 ->
                SeriesMessage("Couldn't load the series catalogue. ($vodError)", MaterialTheme.colorScheme.error)
            // Reached only with a zero count, no error and a non-null vodLastRefreshedAt.
            seriesCount == 0 -> SeriesMessage("No series in this catalogue yet — refresh in Settings.")
            else -> Row(Modifier.fillMaxSize(), Arrangement.Start, Alignment.Top) {
                CategoryPane(categories, selectedKey, model::select)
                Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
                    // With a nonzero count an error does not hide the data; it adds a banner above
                    // the existing posters.
                    if (vodError != null) VodErrorNotice(vodError)
                    SeriesGrid(posters, selectedKey, onOpenSeries, model::toggleFavorite, model::onGridScrolled)
                }
            }
        }
        // Placed after the when inside the Box, so it is drawn above any branch's content.
        TransientNotice(noticeMessage, Modifier.align(Alignment.TopCenter))
    }
}

@Composable
private fun CategoryPane(categories: List<VodCategoryEntity>, selectedKey: String?, onSelect: (String) -> Unit) {
    LazyColumn(
        modifier = Modifier.width(220.dp).fillMaxHeight().background(WelrolinSurface).padding(horizontal = 8.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Keying by category key keeps item state tied to each category; two categories with the
        // same key would make the lazy list throw.
        items(categories, key = { it.key }) { category ->
            ListItem(
                selected = category.key == selectedKey, onClick = { onSelect(category.key) },
                headlineContent = {
                    Text(category.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
            )
        }
    }
}

@Composable
private fun SeriesGrid(
    posters: List<SeriesPoster>,
    selectedKey: String?,
    onOpenSeries: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onScrolled: (totalItemsCount: Int, lastVisibleIndex: Int) -> Unit,
) {
    val gridState = rememberLazyGridState()
    // Reset scroll position when the category changes (key = selectedKey).
    LaunchedEffect(selectedKey) { gridState.scrollToItem(0) }
    // Report the total item count and the last visible index whenever either changes.
    LaunchedEffect(gridState) {
        snapshotFlow {
            val info = gridState.layoutInfo
            // The last visible index is -1 when nothing is laid out, so an empty posters list
            // reports (0, -1). distinctUntilChanged drops repeats, so (40, 11) followed by (40,
            // 11) reaches onScrolled once.
            info.totalItemsCount to (info.visibleItemsInfo.lastOrNull()?.index ?: -1)
        }
            .distinctUntilChanged()
            .collect { (totalItems, lastVisibleIndex) ->
                onScrolled(totalItems, lastVisibleIndex)
            }
    }
    // The column count follows the available width, with each column at least 120 dp wide.
    LazyVerticalGrid(
        state = gridState,
        columns = GridCells.Adaptive(minSize = 120.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // stableKey is both the lazy item key and the id passed to the open and favourite
        // callbacks, so both callbacks name the same series as the card.
        items(posters, key = { it.stableKey }) { series ->
            PosterCard(
                title = series.name, posterUrl = series.posterUrl,
                onClick = { onOpenSeries(series.stableKey) }, onLongClick = { onToggleFavorite(series.stableKey) },
            )
        }
    }
}

/** Shown above the stale grid when the last catalogue refresh failed. */
@Composable
private fun VodErrorNotice(vodError: String) {
    // The raw vodError string is appended in parentheses after the fixed text.
    Text(
        "Series catalogue refresh failed — showing last good data. ($vodError)",
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(12.dp),
    )
}

@Composable
private fun SeriesMessage(text: String, color: Color = Color(0xFF8A93A6)) {
    // Fills the whole area and centres the text; every non-grid message state in SeriesScreen uses
    // it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = color, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(48.dp))
    }
}
