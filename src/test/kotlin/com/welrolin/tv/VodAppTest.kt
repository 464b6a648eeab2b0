package com.welrolin.tv

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.player.runMainUntil
import com.welrolin.tv.ui.Screen
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Movies, a movie's detail and its player, and a series' detail, opened from the rail as a user does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VodAppTest : RunningAppTest() {
    @Test
    fun theNewProfilesCatalogueShowsInMoviesAndAMoviesDetailPlaysIt() {
        registerDecoders()
        addStandInProfile()
        // Only MainViewModel's profile-change refresh loads the catalogue.
        openFromRail(Screen.Movies)
        waitForText("Night Runner")
        rule.onNodeWithText("Sports Documentaries").assertExists()
        saveScreen("movies")
        rule.onNodeWithText("Night Runner").performClick()
        // The catalogue gives this movie's plot and year, so the detail shows them without get_vod_info.
        waitForText("A courier races across the city before dawn.")
        rule.onNodeWithText("2023", substring = true).assertExists()
        saveScreen("movie-detail")
        rule.onNodeWithText("Play").performClick()
        // The transport reads the player's position every half second: it moves only while playing.
        runMainUntil {
            rule.mainClock.advanceTimeBy(10)
            rule.onAllNodes(hasText("0:01 / 0:04")).fetchSemanticsNodes().isNotEmpty()
        }
        saveScreen("movie-playing")
    }

    @Test
    fun aSeriesDetailShowsItsSeasonsAndEpisodes() {
        addStandInProfile()
        openFromRail(Screen.Series)
        waitForText("Harbor Lights")
        rule.onNodeWithText("Harbor Lights").performClick()
        waitForText("Low Tide")
        rule.onNodeWithText("Arrival").assertExists()
        rule.onNodeWithText("S2", substring = true).assertExists()
        saveScreen("series-detail")
    }
}
