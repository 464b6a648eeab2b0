/*
 * Drives the running app from its first launch. With no profile, only the onboarding form shows.
 * Saving an Xtream profile makes it active and brings up the rail. Saving with no server reports
 * an error and stores nothing. Each rail entry opens a screen recognised by text that only that
 * screen shows. Each test gets a fresh activity and local provider server from RunningAppTest.
 */
package com.welrolin.tv

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welrolin.tv.ui.MainViewModel
import com.welrolin.tv.ui.Screen
import com.welrolin.tv.ui.screens.onboarding.AddProfileUiState
import com.welrolin.tv.ui.screens.onboarding.AddProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class AppStartTest : RunningAppTest() {
    @Test
    fun firstLaunchShowsOnboarding() {
        waitForText("Add a profile")
        rule.onNodeWithText("Xtream server").assertExists()
        rule.onNodeWithText("Save").assertExists()
        // Home is a rail label, so its absence shows the rail is not drawn before a profile
        // exists.
        rule.onNodeWithText("Home").assertDoesNotExist()
    }

    @Test
    fun addingAnXtreamProfileMakesItActiveLoadsItsChannelsAndShowsTheRailAndHome() {
        addStandInProfile()
        // MainViewModel is scoped to the activity and is the instance the screens observe, so the
        // name typed into the form must become the active profile's name.
        assertEquals("Stand-in", models[MainViewModel::class.java].activeProfile.value?.name)
        rule.onNodeWithText("Live TV").assertExists()
        rule.onNodeWithText("Settings").assertExists()
        rule.onNodeWithText("Add a profile").assertDoesNotExist()
    }

    @Test
    fun savingWithAnEmptyServerShowsTheMessageAndAddsNothing() {
        waitForText("Add a profile")
        rule.onNodeWithText("Name").performTextInput("No server")
        rule.onNodeWithText("Save").performClick()
        val model = models[AddProfileViewModel::class.java]
        // The view model's save resumes on the main looper, so the wait runs it.
        awaitRunning { model.state is AddProfileUiState.Error }
        val message = (model.state as AddProfileUiState.Error).message
        assert(message.startsWith("Invalid server URL")) { message }
        waitForText(message)
        // The wait checks the stored profile list as well as the screen, which shows the failed
        // save wrote no row; the == true keeps a list that is still null from passing.
        awaitRunning { models[MainViewModel::class.java].profiles.value?.isEmpty() == true }
        rule.onNodeWithText("Add a profile").assertExists()
    }

    @Test
    fun theRailOpensEachDestination() {
        addStandInProfile()
        // Each text appears only on its own screen, such as a channel row for Live TV, so
        // waitForText fails if a click opened the wrong destination.
        val own = mapOf(
            Screen.Home to "Categories", Screen.LiveTv to "1  News 24", Screen.Movies to "Night Runner",
            Screen.Series to "Harbor Lights", Screen.Favorites to "Long-press any channel, movie, or series to add it here.",
            Screen.Sports to "3  Sports Central", Screen.Search to "Type at least 2 characters to search.",
            Screen.MultiScreen to "Press OK to pick a channel", Screen.Settings to "Add profile",
        )
        for ((screen, text) in own) {
            openFromRail(screen)
            waitForText(text)
            // Live TV and Multi-screen are full screen, with no rail: Back returns to Home.
            if (screen == Screen.LiveTv || screen == Screen.MultiScreen) {
                pressBack()
                waitForText("Categories")
            }
        }
    }
}
