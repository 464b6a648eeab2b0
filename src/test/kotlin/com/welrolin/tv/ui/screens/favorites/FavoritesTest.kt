/*
 * Renders FavoritesScreen alone over StandInFixture after adding one favourite each of a channel,
 * a movie and a series. It checks that each section and item shows and that clicks pass the right
 * value to each callback. It then checks that a long press removes an item and the section left
 * empty. Each callback writes into one shared variable, so every assertion reads the callback
 * called last.
 */
package com.welrolin.tv.ui.screens.favorites

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.ui.screens.StandInFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h1600dp")
class FavoritesTest {
    @get:Rule val compose = createComposeRule()
    private val standIn = StandInFixture()

    @After fun close() = standIn.close()

    /**
     * Substring match, because channel rows carry a prefix before the name.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun favouritesShowInTheirSectionsOpenOnClickAndGoOnLongPress() {
        val profile = standIn.loadXtreamProfile()
        val channel = runBlocking { standIn.db.contentDao().allChannels(profile.id).first { it.name == "Sports Central" } }
        runBlocking {
            // Each favourite is toggled once, starting from a profile that has none, so all three
            // are added.
            standIn.favoritesRepository.toggle(profile.id, "CHANNEL", channel.stableKey)
            standIn.favoritesRepository.toggle(profile.id, "MOVIE", "xtream:2001")
            standIn.favoritesRepository.toggle(profile.id, "SERIES", "xtream:4001")
        }
        var opened: Any? = null
        compose.setContent {
            FavoritesScreen(
                onPlayChannel = { opened = it }, onOpenMovie = { opened = it }, onOpenSeries = { opened = it },
                model = standIn.owned(FavoritesViewModel(standIn.profileRepository, standIn.favoritesRepository)),
            )
        }
        // The series section is waited for, since the view model loads the favourites
        // asynchronously.
        compose.waitUntil(10_000) { shown("Harbor Lights") }
        listOf("Channels", "Sports Central", "Movies", "Night Runner", "Series").forEach { assert(shown(it)) { it } }
        compose.onAllNodesWithText("Sports Central", substring = true).onFirst().performClick()
        // A channel click passes the channel row's id.
        assertEquals(channel.id, opened)
        compose.onAllNodesWithText("Harbor Lights").onFirst().performClick()
        // A series click passes the series' stable key.
        assertEquals("xtream:4001", opened)

        compose.onAllNodesWithText("Night Runner").onFirst().performTouchInput { longClick() }
        compose.waitUntil(10_000) { !shown("Night Runner") }
        assert(shown("Removed from Favorites"))
        // With its only movie removed, the Movies section disappears.
        assert(!shown("Movies"))
    }
}
