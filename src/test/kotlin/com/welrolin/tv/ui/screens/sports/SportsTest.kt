/*
 * Checks that the sports view model builds live rails from keyword-matched categories and movie
 * rails from matching movie categories, then rebuilds the live rails after per-profile include
 * overrides.
 */
package com.welrolin.tv.ui.screens.sports

import android.app.Application
import com.welrolin.tv.ui.screens.StandInFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SportsTest {
    private val standIn = StandInFixture()

    @After fun close() = standIn.close()

    @Test
    fun keywordMatchesAndOverridesMakeTheRails() {
        val profile = standIn.loadXtreamProfile()
        val db = standIn.db
        val vm = standIn.owned(SportsViewModel(standIn.profileRepository, db.contentDao(), standIn.favoritesRepository, db.vodDao(), standIn.prefs))
        fun rails() = vm.rails.value.associate { rail -> rail.category.name to rail.channels.map { it.name } }

        // Waits until both rail lists are non-empty, since the two fill separately.
        standIn.await { vm.movieRails.value.takeIf { it.isNotEmpty() && vm.rails.value.isNotEmpty() } }
        assertEquals(mapOf("Sports" to listOf("Sports Central", "Tennis Today"), "UFC & Boxing PPV" to listOf("Fight Night PPV")), rails())
        // The adult title of the matching movie category is left out.
        assertEquals(
            mapOf("Sports Documentaries" to listOf("Ninety Minutes", "Court Kings")),
            vm.movieRails.value.associate { rail -> rail.category.name to rail.movies.map { it.name } },
        )

        // Turning id 2 off and id 3 on swaps the Sports rail for Football, while UFC & Boxing PPV
        // stays.
        runBlocking {
            standIn.prefs.setSportsInclude(profile.id, "2", false)
            standIn.prefs.setSportsInclude(profile.id, "3", true)
        }
        // The wait ends once the first rail is no longer Sports, that is, once the overrides have
        // reached the rails.
        standIn.await { vm.rails.value.takeIf { rails().keys.first() != "Sports" } }
        assertEquals(mapOf("Football" to listOf("Football Live"), "UFC & Boxing PPV" to listOf("Fight Night PPV")), rails())
    }
}
