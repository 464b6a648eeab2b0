/*
 * Picks the app's top-level screen from the profile list and hosts the main navigation graph, with
 * a side rail that is hidden on full-screen playback routes. AppRoot watches the model's profiles
 * and shows a loading screen, onboarding or MainScaffold. MainScaffold owns the NavController, and
 * its current route decides both whether the rail is shown and which rail item is highlighted.
 * Screens get callback lambdas that build route strings here, with content keys URI-encoded. A
 * separate suspend loop runs periodic EPG checks and does not depend on Compose.
 */
package com.welrolin.tv.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.ui.screens.livetv.LiveTvScreen
import com.welrolin.tv.ui.screens.multiscreen.MultiScreenScreen
import com.welrolin.tv.ui.screens.onboarding.AddProfileScreen
import com.welrolin.tv.ui.screens.vodplayer.VodPlayerScreen
import com.welrolin.tv.ui.theme.WelrolinSurface
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Default EPG check interval (1 hour).
 */
internal const val EPG_CADENCE_INTERVAL_MS = 3_600_000L

/**
 * The periodic EPG check loop: [checkOnce] is awaited fully on every iteration, so one check
 * never overlaps the next. Uses `coroutineContext.isActive` as the loop condition so the loop
 * stops once the coroutine is cancelled. Must run inside a coroutine; no Compose dependency.
 */
internal suspend fun epgCadenceLoop(
    intervalMs: Long = EPG_CADENCE_INTERVAL_MS,
    checkOnce: suspend () -> Unit,
) {
    // The delay comes before the check, so the first check runs one interval after the loop
    // starts, not at once. Each cycle lasts the interval plus however long checkOnce takes, so a
    // 3,600,000 ms interval with a 5 s check gives a cycle of 3,605,000 ms. Cancelling during
    // delay throws CancellationException, which ends the loop.
    while (coroutineContext.isActive) {
        delay(intervalMs)
        checkOnce()
    }
}

@Composable
fun AppRoot(model: MainViewModel = hiltViewModel()) {
    // The three-way branch below depends on null meaning not yet known, as distinct from an empty
    // list.
    val profiles by model.profiles.collectAsState()
    // (null → loading, no flash), (empty → onboarding), (non-empty → main app)
    when {
        profiles == null -> LoadingScreen()
        // The no-op back handler is used because no profile exists yet. When a profile is saved
        // and the list becomes non-empty, recomposition replaces this screen with MainScaffold.
        profiles.orEmpty().isEmpty() -> AddProfileScreen(onBack = {})
        else -> MainScaffold()
    }
}

@Composable
private fun LoadingScreen() {
    // Shown only while profiles is null, so the app shows a title card instead of briefly flashing
    // onboarding.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.fillMaxSize().background(com.welrolin.tv.ui.theme.WelrolinBackground),
        contentAlignment = Alignment.Center,
    ) { Text("WelrolinTV", style = MaterialTheme.typography.displaySmall) }
}

/**
 * Returns true for routes that render full-screen and must NOT show the NavRail.
 */
internal fun isFullScreenRoute(route: String?): Boolean =
    (route?.startsWith(Screen.LiveTv.route) == true) ||
    (route?.startsWith("vodplayer") == true) ||
    (route?.startsWith(Screen.MultiScreen.route) == true)

@Composable
private fun MainScaffold() {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // destination.route is the registered pattern, such as
    // "vodplayer?itemKey={itemKey}&kind={kind}", not the filled-in values. This is why the
    // full-screen and selection checks use prefix matching. It is null until the graph has a
    // current entry.
    val route = entry?.destination?.route
    Row(modifier = Modifier.fillMaxSize().background(com.welrolin.tv.ui.theme.WelrolinBackground)) {
        if (!isFullScreenRoute(route)) NavRail(nav)
        // weight(1f) lets the host take the width left after the 200 dp rail, or the whole row
        // when the rail is hidden.
        NavHost(navController = nav, startDestination = Screen.Home.route, modifier = Modifier.weight(1f)) {
            // Channel ids are Longs, so they go straight into the query without encoding.
            composable(Screen.Home.route) { com.welrolin.tv.ui.screens.home.HomeScreen(
                onPlayChannel = { id -> nav.navigate("livetv?channelId=$id") },
                onOpenLiveTv = { nav.navigate(Screen.LiveTv.route) },
                onOpenFavorites = { nav.navigate(Screen.Favorites.route) },
                onNavigateRoute = { r -> nav.navigate(r) { launchSingleTop = true } },
            ) }
            // When the channelId query is left out, the argument arrives as -1.
            composable(
                "livetv?channelId={channelId}",
                arguments = listOf(navArgument("channelId") { type = NavType.LongType; defaultValue = -1L }),
            ) { LiveTvScreen() }
            // Both arguments default to empty strings. Every caller in this graph passes an
            // encoded key and a kind of MOVIE or EPISODE.
            composable(
                "vodplayer?itemKey={itemKey}&kind={kind}",
                arguments = listOf(
                    navArgument("itemKey") { type = NavType.StringType; defaultValue = "" },
                    navArgument("kind") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { VodPlayerScreen() }
            // Keys are URI-encoded because they fill a path segment. A key "a/b" becomes "a%2Fb";
            // without encoding, the extra slash would stop the route from matching
            // "movies/detail/{stableKey}".
            composable(Screen.Movies.route) { com.welrolin.tv.ui.screens.movies.MoviesScreen(
                onOpenMovie = { key -> nav.navigate("movies/detail/${Uri.encode(key)}") { launchSingleTop = true } },
            ) }
            composable("movies/detail/{stableKey}", arguments = listOf(navArgument("stableKey") { type = NavType.StringType })) {
                // The MOVIE kind tells the player route which content type the key belongs to.
                com.welrolin.tv.ui.screens.movies.MovieDetailScreen(onPlay = { key -> nav.navigate("vodplayer?itemKey=${Uri.encode(key)}&kind=MOVIE") { launchSingleTop = true } })
            }
            composable(Screen.Series.route) { com.welrolin.tv.ui.screens.series.SeriesScreen(
                onOpenSeries = { key -> nav.navigate("series/detail/${Uri.encode(key)}") { launchSingleTop = true } },
            ) }
            composable("series/detail/{stableKey}", arguments = listOf(navArgument("stableKey") { type = NavType.StringType })) {
                // The same player route is reused for episodes, and only the kind differs.
                com.welrolin.tv.ui.screens.series.SeriesDetailScreen(onPlayEpisode = { key -> nav.navigate("vodplayer?itemKey=${Uri.encode(key)}&kind=EPISODE") { launchSingleTop = true } })
            }
            composable(Screen.Favorites.route) { com.welrolin.tv.ui.screens.favorites.FavoritesScreen(
                onPlayChannel = { id -> nav.navigate("livetv?channelId=$id") },
                onOpenMovie = { key -> nav.navigate("movies/detail/${Uri.encode(key)}") { launchSingleTop = true } },
                onOpenSeries = { key -> nav.navigate("series/detail/${Uri.encode(key)}") { launchSingleTop = true } },
            ) }
            composable(Screen.Sports.route) { com.welrolin.tv.ui.screens.sports.SportsScreen(
                onPlayChannel = { id -> nav.navigate("livetv?channelId=$id") },
                onOpenMovie = { key -> nav.navigate("movies/detail/${Uri.encode(key)}") { launchSingleTop = true } },
            ) }
            composable(Screen.Search.route) { com.welrolin.tv.ui.screens.search.SearchScreen(
                onPlayChannel = { id -> nav.navigate("livetv?channelId=$id") },
                onOpenMovie = { key -> nav.navigate("movies/detail/${Uri.encode(key)}") { launchSingleTop = true } },
                onOpenSeries = { key -> nav.navigate("series/detail/${Uri.encode(key)}") { launchSingleTop = true } },
            ) }
            // This route starts with Screen.MultiScreen.route, so isFullScreenRoute hides the rail
            // here.
            composable(Screen.MultiScreen.route) { MultiScreenScreen() }
            // The standalone "addprofile" route below gets a real back action that pops back to
            // the previous entry, unlike the onboarding use of the same screen.
            composable(Screen.Settings.route) { com.welrolin.tv.ui.screens.settings.SettingsScreen(
                onAddProfile = { nav.navigate("addprofile") },
            ) }
            // Standalone route for adding profiles
            composable("addprofile") { AddProfileScreen(onBack = { nav.popBackStack() }) }
        }
    }
}

@Composable
private fun NavRail(nav: NavHostController) {
    // The rail reads the back stack on its own, so its highlight updates on every navigation,
    // including navigations started inside screens.
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    Column(
        modifier = Modifier.fillMaxHeight().width(200.dp).background(WelrolinSurface).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("WelrolinTV", modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.titleMedium)
        // An item is highlighted when the current route starts with its route. Detail routes
        // therefore highlight an entry only if that entry's route is their prefix.
        Screen.entries.forEach { s ->
            ListItem(
                selected = route?.startsWith(s.route) == true,
                onClick = {
                    nav.navigate(s.route) {
                        // Popping to the start destination with saveState keeps one saved stack
                        // per rail entry, and back from any entry leads to Home.
                        popUpTo(nav.graph.startDestinationId) { saveState = true }
                        // Prevents a second copy when the entry already on top is clicked again.
                        launchSingleTop = true
                        // Brings back the stack saved the last time this entry was left, such as
                        // an open detail screen.
                        restoreState = true
                    }
                },
                headlineContent = { Text(s.label) },
                leadingContent = { Icon(s.icon, contentDescription = null) },
            )
        }
    }
}
