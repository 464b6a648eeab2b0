package com.welrolin.tv.ui.screens.movies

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
@Config(application = Application::class, qualifiers = "w960dp-h540dp")
class MoviesTest {
    @get:Rule val compose = createComposeRule()
    private val standIn = StandInFixture()
    private val vodDao = standIn.db.vodDao()

    @After fun close() = standIn.close()

    /**
     * Builds the detail view model as the route would, with stableKey in SavedStateHandle, and
     * passes it to the fixture's owned.
     */
    private fun detail(stableKey: String) = standIn.owned(
        MovieDetailViewModel(
            SavedStateHandle(mapOf("stableKey" to stableKey)), standIn.profileRepository, vodDao,
            standIn.favoritesRepository, standIn.db.recentDao(), standIn.vodRepository,
        ),
    )

    /** Stores the movie as a panel whose list leaves the plot out, with [streamId] for get_vod_info. */
    private fun withoutPlot(profileId: Long, stableKey: String, streamId: Int) = runBlocking {
        // Reads the stored movie, clears its plot, sets streamId and writes it back with
        // insertMovies. The detail screen then fetches the plot by that id.
        vodDao.insertMovies(listOf(vodDao.movieByKey(profileId, stableKey)!!.copy(plot = null, streamId = streamId)))
    }

    /**
     * Waits up to 10 s for any node whose text contains the given text.
     */
    private fun awaitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun moviesListsTheCategoriesAndThePostersOfTheFirst() {
        standIn.loadXtreamProfile()
        val vm = standIn.owned(MoviesViewModel(standIn.profileRepository, vodDao, standIn.favoritesRepository, standIn.vodRepository))
        // The posters load asynchronously. takeIf turns an empty list into null, so await keeps
        // polling.
        val posters = standIn.await { vm.posters.value.takeIf { it.isNotEmpty() } }
        // Categories keep the order the repository gives them.
        assertEquals(listOf("Action", "Comedy", "Sports Documentaries", "Family"), vm.categories.value.map { it.name })
        assertEquals(listOf("Night Runner", "Steel Harbor"), posters.map { it.name })
    }

    @Test
    fun detailShowsThePlotFetchedOnOpenAndPlaysTheMovie() {
        val profile = standIn.loadXtreamProfile()
        withoutPlot(profile.id, "xtream:2001", 2001)
        var played: String? = null
        compose.setContent { MovieDetailScreen(onPlay = { played = it }, vm = detail("xtream:2001")) }
        // This text is part of the plot that the detail fetch returns for stream 2001.
        awaitText("dodging rivals and the rain")
        compose.onNodeWithText("Play").performClick()
        // onPlay receives the movie's stableKey.
        assertEquals("xtream:2001", played)
    }

    @Test
    fun savedPositionOffersResume() {
        val profile = standIn.loadXtreamProfile()
        runBlocking {
            // The saved position is 754_000 ms, which is 12 min 34 s and gives the "12:34" label.
            // The length is 5_400_000 ms, or 90 minutes.
            standIn.db.recentDao().upsert(RecentEntity(profile.id, "MOVIE", "xtream:2002", "Steel Harbor", null, 1L, 754_000L, 5_400_000L))
        }
        val vm = detail("xtream:2002")
        // await polls until resumeLabel is not null.
        assertEquals("Resume from 12:34", standIn.await { vm.resumeLabel.value })
    }

    @Test
    fun failedDetailFetchOffersRetry() {
        val profile = standIn.loadXtreamProfile()
        // The panel answers an unknown vod_id with an empty list, not a detail object.
        withoutPlot(profile.id, "xtream:2001", 2500)
        // Stream 2500 makes the fetch fail, as the comment above says, so the screen shows the
        // error text and a Retry button.
        compose.setContent { MovieDetailScreen(onPlay = {}, vm = detail("xtream:2001")) }
        awaitText("Couldn't load the full details")
        compose.onNodeWithText("Retry").assertExists()
    }
}
