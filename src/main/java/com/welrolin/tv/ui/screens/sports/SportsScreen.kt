/*
 * Renders the sports tab from view-model state: rows of live channels grouped by category, then
 * rows of movies grouped by category, each row a horizontal list. Three state flows from the view
 * model are collected, so any new emission recomposes the screen. When both rail lists are empty,
 * a centered hint replaces the list. Selecting a card passes the channel id or movie key up
 * through the two callbacks, while favorite toggles go straight back to the view model. A
 * transient notice overlays the list at the top.
 */
package com.welrolin.tv.ui.screens.sports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.ui.components.PosterCard
import com.welrolin.tv.ui.components.TransientNotice
import com.welrolin.tv.ui.screens.home.ChannelCard

@Composable
fun SportsScreen(
    onPlayChannel: (Long) -> Unit,
    onOpenMovie: (String) -> Unit,
    vm: SportsViewModel = hiltViewModel(),
) {
    val rails by vm.rails.collectAsState()
    val movieRails by vm.movieRails.collectAsState()
    val notice by vm.noticeMessage.collectAsState()

    // The hint shows only when both lists are empty; if either has rails, the list renders with
    // just those. Returning early also means the notice overlay is not drawn in this state.
    if (rails.isEmpty() && movieRails.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.padding(48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No sports categories matched", style = MaterialTheme.typography.displaySmall)
                Spacer(Modifier.height(16.dp))
                Text("Tune the keyword list or force categories in under Settings → Sports.", style = MaterialTheme.typography.bodyLarge, color = Color(0xFF8A93A6))
            }
        }
        return
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Channel and movie rails share one lazy column, so category keys must be unique
            // across both lists, not only within each; a repeated key makes Compose throw.
            items(rails, key = { it.category.key }) { rail ->
                Column {
                    Text(rail.category.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Channel ids key the row items, so an id must not repeat within one rail.
                        items(rail.channels, key = { it.id }) { channel ->
                            ChannelCard(channel, { onPlayChannel(channel.id) }, { vm.toggleFavorite(channel) })
                        }
                    }
                }
            }
            items(movieRails, key = { it.category.key }) { rail ->
                Column {
                    Text(rail.category.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // The same stableKey identifies the card in the row and is the value
                        // onOpenMovie receives.
                        items(rail.movies, key = { it.stableKey }) { movie ->
                            PosterCard(movie.name, movie.posterUrl, { onOpenMovie(movie.stableKey) }, { vm.toggleFavoriteMovie(movie) })
                        }
                    }
                }
            }
        }
        // Declared after the column inside the Box, so it draws on top of the rails, centered at
        // the top.
        TransientNotice(notice, modifier = Modifier.align(Alignment.TopCenter))
    }
}
