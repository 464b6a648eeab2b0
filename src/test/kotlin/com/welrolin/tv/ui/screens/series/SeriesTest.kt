package com.welrolin.tv.ui.screens.series

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import com.welrolin.tv.data.db.RecentEntity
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
class SeriesTest {
    @get:Rule val compose = createComposeRule()
    private val standIn = StandInFixture()
    private val vodDao = standIn.db.vodDao()

    @After fun close() = standIn.close()

    /**
     * The stableKey goes in through SavedStateHandle, as the navigation route supplies it.
     */
    private fun detail(stableKey: String) = standIn.owned(
        SeriesDetailViewModel(SavedStateHandle(mapOf("stableKey" to stableKey)), standIn.profileRepository, vodDao, standIn.db.recentDao(), standIn.vodRepository),
    )

    /**
     * Unlike MoviesTest, this matches whole node text, so "Fog" must be a full label.
     */
    private fun awaitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun seriesListsTheSeriesOfACategory() {
        standIn.loadXtreamProfile()
        val vm = standIn.owned(SeriesViewModel(standIn.profileRepository, vodDao, standIn.favoritesRepository, standIn.vodRepository))
        // takeIf turns an empty poster list into null, so await keeps polling.
        val posters = standIn.await { vm.posters.value.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Drama", "Sports Stories"), vm.categories.value.map { it.name })
        assertEquals(listOf("Harbor Lights", "Short Stories"), posters.map { it.name })
    }

    @Test
    fun detailFetchesEpisodesBySeasonAndPlaysOne() {
        standIn.loadXtreamProfile()
        val vm = detail("xtream:4001")
        var played: String? = null
        compose.setContent { SeriesDetailScreen(onPlayEpisode = { played = it }, model = vm) }
        awaitText("Low Tide")
        // The seasons come from the detail fetch. The first season's three episodes are the rows
        // shown first.
        assertEquals(listOf(1, 2), vm.seasons.value)
        assertEquals(listOf("Arrival", "The Storm", "Low Tide"), vm.seasonRows.value.map { it.episode.title })
        compose.onNodeWithText("The Storm").performClick()
        // onPlayEpisode receives the episode's key, not the series key.
        assertEquals("xtream:3002", played)
        // Any node whose text contains "S2" is clicked to select season 2. Its episodes, such as
        // "Fog", then load in.
        compose.onNodeWithText("S2", substring = true).performClick()
        awaitText("Fog")
    }

    @Test
    fun episodeWatchedToTheEndShowsAsWatched() {
        val profile = standIn.loadXtreamProfile()
        runBlocking {
            // Position and length are both 4_000, so the episode is watched to the end.
            standIn.db.recentDao().upsert(RecentEntity(profile.id, "EPISODE", "xtream:3003", "Low Tide", null, 1L, 4_000L, 4_000L))
        }
        compose.setContent { SeriesDetailScreen(onPlayEpisode = {}, model = detail("xtream:4001")) }
        awaitText("Watched")
    }
}
