package com.welrolin.tv.ui.screens.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.MainActivity
import com.welrolin.tv.ui.screens.livetv.LiveTvViewModel
import com.welrolin.tv.ui.screens.movies.MoviesViewModel
import com.welrolin.tv.ui.screens.vodplayer.VodPlayerViewModel
import java.nio.file.Paths
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

@RunWith(RobolectricTestRunner::class)
// Tall enough that every rail of the lazy list is composed.
@Config(qualifiers = "w960dp-h1200dp-xhdpi")
class HomeScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))

    @Before fun start() = server.start()

    @After fun stop() = server.stop()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun railsShowTheLoadedDataAndLongPressRemovesAFavourite() {
        compose.addStandInProfile(server)
        lateinit var live: LiveTvViewModel
        lateinit var movies: MoviesViewModel
        compose.runOnUiThread {
            movies = compose.activity.hiltVm()
            live = compose.activity.hiltVm()
        }
        // Live TV tunes News 24 (a recent channel), and its favourite is toggled on there.
        compose.waitUntil(10_000) { live.currentChannel.value != null }
        compose.runOnUiThread { live.toggleFavorite(live.currentChannel.value!!) }
        // Opening a movie in the player makes it a recent movie.
        compose.waitUntil(30_000) { (movies.movieCount.value ?: 0) > 0 }
        compose.runOnUiThread { compose.activity.hiltVm<VodPlayerViewModel>("itemKey" to "xtream:2001", "kind" to "MOVIE") }

        compose.waitUntil(10_000) { shows("Night Runner") && shows("1  News 24") }
        for (title in listOf("Continue Watching", "Favorite Channels", "Categories", "News", "See all →")) {
            compose.onNodeWithText(title).assertExists()
        }
        compose.onNodeWithText("1  News 24").performTouchInput { longClick() }
        compose.waitUntil(5_000) { shows("Removed from Favorites") }
        compose.waitUntil(5_000) { !shows("Favorite Channels") }
    }

    @Test
    fun aCategoryOpensLiveTvOnItsChannel() {
        compose.addStandInProfile(server)
        compose.waitUntil(10_000) { shows("Sports") }
        compose.onNodeWithText("Sports").performClick()
        // Live TV tunes the first channel of the first category and shows its banner.
        compose.waitUntil(10_000) { shows("1  News 24") }
        compose.onNodeWithText("Continue Watching").assertDoesNotExist()
    }

    @Test
    fun withNothingLoadedTheEmptyStateShows() {
        compose.show { HomeScreen(onPlayChannel = {}, onOpenLiveTv = {}, onOpenFavorites = {}, onNavigateRoute = {}) }
        compose.onNodeWithText("No content yet — add or refresh your playlist in Settings.").assertExists()
    }
}
