package com.welrolin.tv.ui.screens.search

import android.app.Application
import com.welrolin.tv.ui.screens.StandInFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTest {
    private val standIn = StandInFixture()

    @After fun close() = standIn.close()

    @Test
    fun findsChannelsProgrammesMoviesAndSeriesAndMatchesWildcardsLiterally() {
        standIn.loadXtreamProfile()
        val db = standIn.db
        val vm = standIn.owned(SearchViewModel(standIn.profileRepository, db.contentDao(), db.programmeDao(), db.vodDao(), standIn.vodRepository))
        // Waits for a change in results, not for a given value. If the new query's results equal
        // the old ones, the wait would time out.
        fun search(query: String): SearchResults {
            val before = vm.results.value
            vm.query.value = query
            return standIn.await { vm.results.value.takeIf { it != before } }
        }

        // "ight" is a substring match, so it finds names with "ight" anywhere in them.
        val found = search("ight")
        assertEquals(listOf("Fight Night PPV"), found.channels.map { it.name })
        // Programme hits are compared as a set, so their order does not matter.
        assertEquals(setOf("Night Hunters", "Sports Tonight"), found.programmeHits.map { it.programme.title }.toSet())
        assertEquals(listOf("Night Runner"), found.movies.map { it.name })
        assertEquals(listOf("Harbor Lights"), found.series.map { it.name })

        // A one-letter query gives SearchResults.EMPTY.
        assertEquals(SearchResults.EMPTY, search("i"))
        // Brings back non-empty results, so the next EMPTY counts as a change that search can see.
        search("ight")
        // As LIKE wildcards, "_" and "%" would match "Night"; typed, they match only themselves.
        assertEquals(SearchResults.EMPTY, search("N_ght"))
        search("ight")
        assertEquals(SearchResults.EMPTY, search("%ght"))
    }
}
