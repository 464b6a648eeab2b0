/*
 * Builds a TV search screen from the query, results and isXtream state of a view model. The text
 * field writes into the query, and the screen redraws from the collected values. Below the field
 * the screen shows one of three things: a prompt for short input, a no-match message, or a lazy
 * list split into channel, programme, movie and series sections, with each section added only when
 * it has entries. Each row hands a tap to one of the caller's three callbacks: channel and
 * programme rows pass a channel id, and movie and series rows pass a stableKey.
 */
package com.welrolin.tv.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.darkColorScheme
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
import androidx.tv.material3.ListItem
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.search.SearchMapping
import com.welrolin.tv.ui.theme.WelrolinAccent
import com.welrolin.tv.ui.theme.WelrolinBackground
import com.welrolin.tv.ui.theme.WelrolinSurface
import java.util.Date
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.compose.material3.MaterialTheme as M3MaterialTheme

/**
 * Only the label depends on isXtream. The list below shows movie and series sections whenever the
 * results contain any, whatever this flag is.
 */
fun searchFieldLabel(isXtream: Boolean): String =
    if (isXtream) "Search channels, programmes, movies, and series" else "Search channels and programmes"

/**
 * The three callbacks are the screen's only way out. The model defaults to a Hilt-provided
 * instance, so callers supply only navigation.
 */
@Composable
fun SearchScreen(
    onPlayChannel: (channelId: Long) -> Unit,
    onOpenMovie: (key: String) -> Unit,
    onOpenSeries: (key: String) -> Unit,
    model: SearchViewModel = hiltViewModel(),
) {
    val query by model.query.collectAsState()
    val results by model.results.collectAsState()
    val isXtream by model.isXtream.collectAsState()
    // remember keeps one formatter across recompositions. Locale.US keeps day names in English, so
    // a start time on a Monday evening prints as "Mon 20:30".
    val fmt = remember { SimpleDateFormat("EEE HH:mm", Locale.US) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 48.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // OutlinedTextField comes from Compose Material 3 and reads colours from the Material 3
        // theme, not the TV one, so this wrapper gives it a dark scheme.
        M3Dark {
            OutlinedTextField(
                value = query,
                onValueChange = { model.query.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(searchFieldLabel(isXtream)) },
                singleLine = true,
            )
        }

        Spacer(Modifier.height(24.dp))

        // The check uses the trimmed length, so " a " counts as one character and shows this
        // prompt. return@Column ends the Column content early, so nothing below is drawn.
        if (query.trim().length < 2) {
            Text(
                text = "Type at least 2 characters to search.",
                color = Color(0xFF8A93A6),
                style = MaterialTheme.typography.bodyLarge,
            )
            return@Column
        }
        // The message quotes the trimmed query, so input "  news " reads as "news".
        if (results.isEmpty()) {
            Text(
                text = "No matches for \"${query.trim()}\".",
                color = Color(0xFF8A93A6),
                style = MaterialTheme.typography.bodyLarge,
            )
            return@Column
        }

        // Keys carry a type prefix, so a channel with id 5 ("ch:5") and entries of other types
        // cannot share a key in the one list.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (results.channels.isNotEmpty()) {
                item { SearchSectionHeader("Channels") }
                items(
                    results.channels,
                    key = { "ch:${it.id}" },
                ) { channel ->
                    ChannelResultItem(channel, onPlayChannel)
                }
            }
            if (results.programmeHits.isNotEmpty()) {
                item { SearchSectionHeader("Programmes") }
                items(
                    results.programmeHits,
                    key = { "prog:${it.programme.channelEpgId}:${it.programme.startMs}" },
                ) { hit ->
                    ProgrammeResultItem(hit, onPlayChannel, fmt)
                }
            }
            if (results.movies.isNotEmpty()) {
                item { SearchSectionHeader("Movies") }
                items(
                    results.movies,
                    key = { "movie:${it.stableKey}" },
                ) { movie ->
                    MovieResultItem(movie, onOpenMovie)
                }
            }
            if (results.series.isNotEmpty()) {
                item { SearchSectionHeader("Series") }
                items(
                    results.series,
                    key = { "series:${it.stableKey}" },
                ) { series ->
                    SeriesResultItem(series, onOpenSeries)
                }
            }
        }
    }
}

@Composable
private fun SearchSectionHeader(label: String) {
    Text(
        text = label,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        color = Color(0xFF8A93A6),
        style = MaterialTheme.typography.titleMedium,
    )
}

// Dark Material 3 colour scheme built from the app's accent, background and surface colours.
@Composable
private fun M3Dark(content: @Composable () -> Unit) {
    // Only primary, background and surface are set. Every other colour role keeps the
    // darkColorScheme default.
    M3MaterialTheme(
        colorScheme = darkColorScheme(
            primary = WelrolinAccent,
            background = WelrolinBackground,
            surface = WelrolinSurface,
        ),
        content = content,
    )
}

@Composable
private fun ChannelResultItem(channel: ChannelEntity, onPlayChannel: (Long) -> Unit) {
    ListItem(
        selected = false,
        onClick = { onPlayChannel(channel.id) },
        headlineContent = { Text("${channel.number}  ${channel.name}") },
    )
}

@Composable
private fun ProgrammeResultItem(hit: SearchMapping.ProgrammeHit, onPlayChannel: (Long) -> Unit, fmt: SimpleDateFormat) {
    ListItem(
        selected = false,
        onClick = { onPlayChannel(hit.channel.id) },
        headlineContent = { Text(hit.programme.title) },
        supportingContent = { Text("${fmt.format(Date(hit.programme.startMs))} · ${hit.channel.name}", color = Color(0xFF8A93A6)) },
    )
}

@Composable
private fun MovieResultItem(movie: MovieEntity, onOpenMovie: (String) -> Unit) {
    ListItem(
        selected = false,
        onClick = { onOpenMovie(movie.stableKey) },
        headlineContent = { Text(movie.name) },
    )
}

@Composable
private fun SeriesResultItem(series: SeriesEntity, onOpenSeries: (String) -> Unit) {
    // This mirrors the movie row: the series' stableKey is both its list key suffix and the
    // argument passed to onOpenSeries.
    ListItem(
        selected = false,
        onClick = { onOpenSeries(series.stableKey) },
        headlineContent = { Text(series.name) },
    )
}
