package com.welrolin.tv

import androidx.compose.ui.test.onNodeWithText
import com.welrolin.tv.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class AppStartTest : RunningAppTest() {
    @Test
    fun firstLaunchShowsOnboarding() {
        waitForText("Add a profile")
        rule.onNodeWithText("Xtream server").assertExists()
        rule.onNodeWithText("Save").assertExists()
        rule.onNodeWithText("Home").assertDoesNotExist()
    }

    @Test
    fun addingAnXtreamProfileMakesItActiveLoadsItsChannelsAndShowsTheRailAndHome() {
        addStandInProfile()
        assertEquals("Stand-in", models[MainViewModel::class.java].activeProfile.value?.name)
        rule.onNodeWithText("Live TV").assertExists()
        rule.onNodeWithText("Settings").assertExists()
        rule.onNodeWithText("Add a profile").assertDoesNotExist()
    }
}
