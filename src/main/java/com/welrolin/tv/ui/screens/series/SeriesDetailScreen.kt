/*
 * Draws a TV series detail page from the flows of SeriesDetailViewModel: a blank box while
 * loading, a centred message when the series is missing, or a header, season buttons and episode
 * list once ready. The Ready branch reads its data from the five collected flows, and season
 * clicks and retry presses go back through model::selectSeason and model::retryEpisodes. A
 * LaunchedEffect moves D-pad focus whenever the selected season changes or its rows turn empty or
 * non-empty. The effect scrolls the shared LazyListState to the row picked by
 * SeriesDisplay.resumeIndex and focuses it, or focuses the root box when no rows exist. Each
 * episode row shows a label, title, optional runtime and an optional progress bar, and a failed
 * fetch adds an inline message and Retry button below whatever rows loaded.
 */
package com.welrolin.tv.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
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
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.ui.theme.WelrolinAccent
import com.welrolin.tv.ui.theme.WelrolinSurface

/**
 * Series detail screen.
 *
 * Renders the [SeriesEntity] poster + metadata, a season picker, and the
 * loaded episode rows for the currently selected season. The season /
 * episode focus model is:
 *
 *   series header
 *   season rail  (horizontal D-pad list)
 *   episode list (vertical D-pad list)
 *
 * A [SeriesDetailState.Missing] state renders its message instead of the details.
 *
 * Initial focus lands on the [resume row][SeriesDisplay.resumeIndex]
 * (the episode the user would resume watching this season).
 */
@Composable
fun SeriesDetailScreen(
    onPlayEpisode: (episodeId: String) -> Unit,
    model: SeriesDetailViewModel = hiltViewModel(),
) {
    // Each flow is collected on its own, so an emission from any one recomposes the screen; state
    // picks the branch drawn, while the other four only feed the Ready branch.
    val state by model.state.collectAsState()
    val episodesState by model.episodesState.collectAsState()
    val seasons by model.seasons.collectAsState()
    val selectedSeason by model.selectedSeason.collectAsState()
    val rows by model.seasonRows.collectAsState()

    // Both requesters are remembered so the same instance survives recomposition and stays
    // attached to the node it was bound to; runCatching below absorbs any failure from requesting
    // focus before that node exists.
    val rootFocusRequester = remember { FocusRequester() }
    val resumeFocusRequester = remember { FocusRequester() }
    // The list state is held here rather than inside EpisodeList so the effect below can scroll
    // the same LazyColumn that EpisodeList draws.
    val episodeListState = rememberLazyListState()

    // Recomputed on every recomposition from the current rows; the same value drives both the
    // scroll target and which row gets resumeFocusRequester, so the two always agree.
    val resumeIndex = SeriesDisplay.resumeIndex(rows)

    // Land initial D-pad focus on the resume row and scroll the LazyColumn
    // so it is visible immediately. Fall back to the root container when
    // the season is empty so the season chip row still works.
    LaunchedEffect(selectedSeason, rows.isEmpty()) {
        // The effect is keyed on rows.isEmpty(), not on rows, so it restarts when the season
        // changes or when rows go from 0 to 12, but not when a season grows from 12 to 13 rows.
        if (rows.isEmpty()) {
            runCatching { rootFocusRequester.requestFocus() }
            return@LaunchedEffect
        }
        // Scrolling first makes the LazyColumn compose the resume row, attaching its
        // focusRequester; with a resume index of 30, requesting focus without the scroll could
        // find no attached node.
        episodeListState.scrollToItem(resumeIndex)
        runCatching { resumeFocusRequester.requestFocus() }
    }

    // The root box is focusable and owns rootFocusRequester, so focus has somewhere to land in the
    // Loading and Missing states and for empty seasons.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(rootFocusRequester)
            .focusable(),
    ) {
        // Binding state to s once lets each branch smart-cast to its variant and read message or
        // series.
        when (val s = state) {
            is SeriesDetailState.Loading -> {
                // Loading draws only an empty full-size box, with no spinner or text.
                Box(modifier = Modifier.fillMaxSize())
            }
            is SeriesDetailState.Missing -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = s.message,
                        modifier = Modifier.padding(48.dp),
                        color = Color(0xFF8A93A6),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            is SeriesDetailState.Ready -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    SeriesHeader(series = s.series)
                    Spacer(modifier = Modifier.height(24.dp))
                    // With no seasons, the selector and its spacer are skipped, but EpisodeList is
                    // still drawn.
                    if (seasons.isNotEmpty()) {
                        SeasonSelector(
                            seasons = seasons,
                            selected = selectedSeason,
                            onSelect = model::selectSeason,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                    // onRetry is reachable only through the Retry button EpisodeList shows in the
                    // Failed state.
                    EpisodeList(
                        rows = rows,
                        fetchState = episodesState,
                        listState = episodeListState,
                        resumeFocusRequester = resumeFocusRequester,
                        resumeIndex = resumeIndex,
                        onPlay = onPlayEpisode,
                        onRetry = model::retryEpisodes,
                    )
                }
            }
        }
    }
}

@Composable
private fun SeriesHeader(series: SeriesEntity) {
    // Poster on the left, text column taking the remaining width on the right.
    Row(
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A 160dp width at a 2:3 ratio gives a 240dp tall slot; the surface colour shows there
        // while the image loads or if it never arrives, since the slot's size does not depend on
        // the image.
        Box(
            modifier = Modifier
                .width(160.dp)
                .aspectRatio(2f / 3f)
                .background(WelrolinSurface),
        ) {
            // Crop fills the fixed 2:3 slot, trimming posters of another shape instead of
            // letterboxing them.
            AsyncImage(
                model = series.posterUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = series.name,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // With a year of 2019 and displayRating returning "8.1", the line reads "2019  ·  ★
            // 8.1"; if both are null the list stays empty and neither the spacer nor the text is
            // drawn.
            val metaParts = buildList {
                series.year?.let { add(it.toString()) }
                SeriesDisplay.displayRating(series.rating)?.let { add("★ $it") }
            }
            if (metaParts.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = metaParts.joinToString("  ·  "),
                    color = Color(0xFF8A93A6),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // A null plot skips both its spacer and its text.
            series.plot?.let { plot ->
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = plot,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun SeasonSelector(
    seasons: List<Int>,
    selected: Int?,
    onSelect: (Int) -> Unit,
) {
    // Items are keyed by the season number itself, so the seasons list must not hold the same
    // number twice.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(seasons, key = { it }) { season ->
            Button(onClick = { onSelect(season) }) {
                // Season 2 reads "S2 •" when selected and "S2 " otherwise; a null selection marks
                // no season.
                Text(
                    text = "S${season} ${if (season == selected) "•" else ""}",
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
private fun EpisodeList(
    rows: List<EpisodeRow>,
    fetchState: EpisodesFetchState,
    listState: LazyListState,
    resumeFocusRequester: FocusRequester,
    resumeIndex: Int,
    onPlay: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // A failed fetch surfaces as an inline retry row under the list so the
    // user can still scroll and read any episodes that already loaded.
    Column(modifier = Modifier.fillMaxSize()) {
        // With no rows, Failed draws nothing here and leaves it to the retry row, LoadingFirst
        // shows the loading text, and any other state shows the empty-series text.
        if (rows.isEmpty()) {
            when (fetchState) {
                is EpisodesFetchState.Failed -> {
                    // The retry row below handles this.
                }
                else -> {
                    val placeholder = when (fetchState) {
                        is EpisodesFetchState.LoadingFirst -> "Loading episodes…"
                        else -> "No episodes listed for this series yet."
                    }
                    Text(
                        text = placeholder,
                        color = Color(0xFF8A93A6),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        } else {
            // The LazyColumn exists only when rows are present, so the resume requester has no
            // node to attach to for an empty season.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    // weight(1f, fill = false): the column may shrink to fit
                    // its content when the rows do not fill the screen, and
                    // expand to use the available height (leaving room for the
                    // retry row below) once the rows would otherwise scroll.
                    .weight(1f, fill = false),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // stableKey is both the item key and the id passed to onPlay, so keys must be
                // unique within a season's rows.
                itemsIndexed(
                    items = rows,
                    key = { _, row -> row.episode.stableKey },
                ) { idx, row ->
                    val isResumeTarget = idx == resumeIndex
                    // Read once so the watched check and the progress bar use the same value.
                    val progressFraction = row.progressFraction
                    val isWatched = SeriesDisplay.isWatched(progressFraction)
                    // Only the row at resumeIndex carries resumeFocusRequester; the others keep
                    // the plain modifier.
                    Button(
                        onClick = { onPlay(row.episode.stableKey) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .let { base ->
                                if (isResumeTarget) base.focusRequester(resumeFocusRequester) else base
                            },
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "E${row.episode.episodeNum}",
                                style = MaterialTheme.typography.labelLarge,
                            )
                            Column(modifier = Modifier.weight(1f, fill = false)) {
                                // Continue takes precedence over Watched, so a resume row that
                                // also counts as watched is labelled Continue; rows that are
                                // neither get no label line.
                                val eyebrow = when {
                                    isResumeTarget -> "Continue"
                                    isWatched -> "Watched"
                                    else -> null
                                }
                                if (eyebrow != null) {
                                    Text(
                                        text = eyebrow,
                                        color = WelrolinAccent,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                                Text(
                                    text = row.episode.title,
                                    style = MaterialTheme.typography.bodyLarge,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // When formatDuration returns null, the runtime line is omitted
                                // and the row is one line shorter.
                                SeriesDisplay.formatDuration(row.episode.durationSecs)?.let { runtime ->
                                    Text(
                                        text = runtime,
                                        color = Color(0xFF8A93A6),
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                            // A null fraction draws no bar at all, unlike a fraction of 0, which
                            // draws an empty 80dp track.
                            if (progressFraction != null) {
                                EpisodeProgress(fraction = progressFraction)
                            }
                        }
                    }
                }
            }
        }
        // The retry row appears for Failed whether or not rows loaded; the spacer is added only
        // when a list sits above it.
        if (fetchState is EpisodesFetchState.Failed) {
            if (rows.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = fetchState.message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Button(onClick = onRetry) {
                    Text(
                        text = "Retry",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

@Composable
private fun EpisodeProgress(fraction: Float) {
    // An 80dp by 4dp track; a fraction of 0.25 fills the leftmost 20dp with the accent colour.
    Box(
        modifier = Modifier
            .width(80.dp)
            .height(4.dp)
            .background(WelrolinSurface),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .fillMaxHeight()
                .background(WelrolinAccent),
        )
    }
}
