/*
 * Drives VodRepository.refresh, ensureEpisodes and ensureMovieDetail against the DataFixture
 * server's Xtream panel, then reads the results back through the VOD DAO. The catalogue refresh
 * must run first, because the series and movie rows passed to the detail calls are loaded from the
 * database it fills. Both tests check that failures leave stored data in place. A rejected account
 * keeps the 9 movies, and a stopped server still lets already-fetched episodes succeed.
 */
package com.welrolin.tv.data.repo

import android.app.Application
import com.welrolin.tv.data.DataFixture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodRepositoryTest {
    private val f = DataFixture()
    private val vodDao = f.db.vodDao()
    private val repo = VodRepository(vodDao, f.db.profileDao(), f.xtream)

    @After
    fun close() = f.close()

    @Test
    fun refreshStoresTheCatalogueAndAnAccountWithoutItFailsSoftly() = runBlocking {
        val profile = f.profile()
        // The first count, 9, equals the movieCount read after the failed refresh.
        assertEquals(VodRefreshResult.Success(9, 3), repo.refresh(profile))
        assertEquals(listOf("Action", "Comedy", "Sports Documentaries", "Family"), vodDao.observeVodCategories(profile.id, "MOVIE").first().map { it.name })
        assertEquals(listOf("Drama", "Sports Stories"), vodDao.observeVodCategories(profile.id, "SERIES").first().map { it.name })
        val movie = vodDao.movieByKey(profile.id, "xtream:2001")!!
        // The category key is stored as text and the year as an Int.
        assertEquals(Triple("Night Runner", "10", 2023), Triple(movie.name, movie.categoryKey, movie.year))
        assertEquals("Harbor Lights", vodDao.seriesByKey(profile.id, "xtream:4001")!!.name)
        // A successful refresh stamps vodLastRefreshedAt on the profile.
        assertNotNull(f.db.profileDao().getById(profile.id)!!.vodLastRefreshedAt)

        // The panel answers an account envelope instead of a catalogue.
        val result = repo.refresh(profile.copy(password = "wrong"))
        assertEquals(VodRefreshResult.Failure("This account doesn't include movies or series"), result)
        // The same message is published through lastVodError.
        assertEquals(result, VodRefreshResult.Failure(repo.lastVodError.value!!.message))
        // The failed refresh leaves the earlier catalogue in place.
        assertEquals(9, vodDao.movieCount(profile.id))
    }

    @Test
    fun episodesAreFetchedOnceAndMovieDetailsFillIn() = runBlocking {
        val profile = f.profile()
        repo.refresh(profile)
        val series = vodDao.seriesByKey(profile.id, "xtream:4001")!!
        // Episodes are fetched on demand for one series and stored under its stableKey.
        assertTrue(repo.ensureEpisodes(profile, series).isSuccess)
        val episodes = vodDao.observeEpisodes(profile.id, series.stableKey).first()
        // Episodes come back ordered by season, then by episode number.
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 3), episodes.take(3).map { it.season to it.episodeNum })
        assertEquals("xtream:3001", episodes.first().stableKey)

        val movie = vodDao.movieByKey(profile.id, "xtream:2001")!!
        // The detail call fills plot and detailFetchedAtMs on the stored row, so the movie is read
        // again afterwards.
        assertTrue(repo.ensureMovieDetail(profile, movie).isSuccess)
        val detailed = vodDao.movieByKey(profile.id, "xtream:2001")!!
        assertEquals("A courier races across the city before dawn, dodging rivals and the rain.", detailed.plot)
        assertNotNull(detailed.detailFetchedAtMs)

        // Once fetched, the episodes are not asked for again: with the panel gone it still succeeds.
        f.server.stop()
        assertTrue(repo.ensureEpisodes(profile, vodDao.seriesByKey(profile.id, series.stableKey)!!).isSuccess)
        assertEquals(episodes, vodDao.observeEpisodes(profile.id, series.stableKey).first())
        // A movie whose detail was never fetched still needs the server, so with the server
        // stopped this call fails.
        assertTrue(repo.ensureMovieDetail(profile, vodDao.movieByKey(profile.id, "xtream:2002")!!).isFailure)
    }
}
