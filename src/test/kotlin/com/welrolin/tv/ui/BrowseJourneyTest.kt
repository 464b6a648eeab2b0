/*
 * Opens Search, Movies, Favorites and Sports from the running app's rail after addStandInProfile,
 * then checks the texts shown from the server's catalogue. The search test types a query, checks
 * the grouped sections and opens a movie's details. The favourites test long-presses a movie in
 * Movies and finds it under Favorites. The Sports test checks the rails matched by its keywords,
 * and saveScreen captures each screen.
 */
package com.welrolin.tv.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.RunningAppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Search, Favourites and Sports opened from the rail of the running app, on the stand-in's data. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowseJourneyTest : RunningAppTest() {
    /**
     * Counts every node whose whole text matches, including rail entries.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun searchShowsGroupedResultsAndOpensAMovie() {
        addStandInProfile()
        openFromRail(Screen.Search)
        // "ight" is a substring of titles across several kinds (Tonight, Night, Fight, Lights), so
        // one query fills several sections.
        rule.onNodeWithText("Search channels, programmes, movies, and series").performTextInput("ight")
        waitForText("Sports Tonight")
        listOf("Channels", "Fight Night PPV", "Programmes", "Night Hunters").forEach {
            // onFirst because a title can show in more than one place; assertExists fails if none
            // does.
            rule.onAllNodesWithText(it, substring = true).onFirst().assertExists()
        }
        saveScreen("search")
        // The movie and series sections are further down the list.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Harbor Lights"))
        // The Movies and Series headers, beside the rail's entries of the same names.
        assertEquals(2, count("Movies"))
        assertEquals(2, count("Series"))
        // Opening a movie result shows its details, with the description and a Play button.
        rule.onNodeWithText("Night Runner").performClick()
        waitForText("A courier races across the city before dawn.")
        rule.onNodeWithText("Play").assertExists()
    }

    @Test
    fun aMovieFavouritedInMoviesIsListedInFavorites() {
        addStandInProfile()
        openFromRail(Screen.Movies)
        waitForText("Night Runner")
        // A long press in Movies toggles the movie as a favourite.
        rule.onAllNodesWithText("Night Runner").onFirst().performTouchInput { longClick() }
        openFromRail(Screen.Favorites)
        waitForText("Night Runner")
        saveScreen("favorites")
    }

    @Test
    fun sportsShowsTheRailsThatMatchTheKeywords() {
        addStandInProfile()
        openFromRail(Screen.Sports)
        waitForText("Sports Documentaries")
        // Substring match with onFirst, since rail titles can share words or repeat.
        listOf("UFC & Boxing PPV", "Fight Night PPV", "Sports Central", "Ninety Minutes").forEach {
            rule.onAllNodesWithText(it, substring = true).onFirst().assertExists()
        }
        saveScreen("sports")
    }
}
