/*
 * Renders HomeScreen alone over StandInFixture. One test loads the Xtream profile, adds a
 * favourite channel and a recently watched movie, checks the rails, checks the values passed to
 * the play and navigation callbacks, and removes the favourite with a long press. The other test
 * renders with nothing loaded and expects the empty-state text.
 */
package com.welrolin.tv.ui.screens.home

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.data.db.RecentEntity
import com.welrolin.tv.ui.screens.StandInFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Tall enough that every rail of the lazy list is composed.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h1200dp")
class HomeScreenTest {
    @get:Rule val compose = createComposeRule()
    private val standIn = StandInFixture()

    @After fun close() = standIn.close()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun railsShowTheLoadedDataOpenTheirItemsAndLongPressRemovesAFavourite() {
        val profile = standIn.loadXtreamProfile()
        // Adds the channel with key xtream:1001 as a favourite and records the movie with key
        // xtream:2001 as recently watched, then returns the channel row so its id can be checked.
        val news = runBlocking {
            standIn.favoritesRepository.toggle(profile.id, "CHANNEL", "xtream:1001")
            standIn.db.recentDao().upsert(RecentEntity(profile.id, "MOVIE", "xtream:2001", "Night Runner", null, System.currentTimeMillis()))
            standIn.db.contentDao().channelByStableKey(profile.id, "xtream:1001")!!
        }
        // These capture what the callbacks receive, to be checked after each click.
        var played: Long? = null
        var route: String? = null
        compose.setContent {
            HomeScreen(onPlayChannel = { played = it }, onOpenLiveTv = {}, onOpenFavorites = {}, onNavigateRoute = { route = it }, model = standIn.homeViewModel())
        }
        // Waits for all three areas, since the rails fill asynchronously.
        compose.waitUntil(10_000) { shows("Night Runner") && shows("1  News 24") && shows("Categories") }
        for (title in listOf("Continue Watching", "Favorite Channels", "See all →", "News")) compose.onNodeWithText(title).assertExists()

        compose.onAllNodesWithText("Night Runner").onFirst().performClick()
        // A movie on Continue Watching navigates to a vodplayer route whose kind is MOVIE.
        assertTrue(route!!.startsWith("vodplayer?itemKey=") && route!!.endsWith("&kind=MOVIE"))
        compose.onNodeWithText("1  News 24").performClick()
        // The favourite channel's click passes that channel's row id.
        assertEquals(news.id, played)

        compose.onNodeWithText("1  News 24").performTouchInput { longClick() }
        // Removing the only favourite shows the message and drops the Favorite Channels rail.
        compose.waitUntil(5_000) { shows("Removed from Favorites") && !shows("Favorite Channels") }
    }

    @Test
    fun withNothingLoadedTheEmptyStateShows() {
        // No profile is loaded here, so the database is empty; the text is asserted at once, with
        // no wait.
        compose.setContent { HomeScreen(onPlayChannel = {}, onOpenLiveTv = {}, onOpenFavorites = {}, onNavigateRoute = {}, model = standIn.homeViewModel()) }
        compose.onNodeWithText("No content yet — add or refresh your playlist in Settings.").assertExists()
    }
}
