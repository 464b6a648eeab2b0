package com.welrolin.tv

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.welrolin.tv.ui.MainViewModel
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))

    @Before fun startServer() = server.start()

    @After fun stopServer() = server.stop()

    /** The activity's own view models: the ones its screens use. */
    private val models get() = ViewModelProvider(rule.activity)

    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstLaunchShowsOnboarding() {
        waitForText("Add a profile")
        rule.onNodeWithText("Xtream server").assertExists()
        rule.onNodeWithText("Save").assertExists()
        rule.onNodeWithText("Home").assertDoesNotExist()
    }

    @Test
    fun addingAnXtreamProfileMakesItActiveLoadsItsChannelsAndShowsTheRailAndHome() {
        waitForText("Add a profile")
        rule.onNodeWithText("Name").performTextInput("Stand-in")
        rule.onNodeWithText("Server").performTextInput(server.baseUrl())
        rule.onNodeWithText("Username").performTextInput("tester")
        rule.onNodeWithText("Password").performTextInput("secret123")
        rule.onNodeWithText("Save").performClick()
        // Home's category cards come from the channels the new profile loaded.
        waitForText("News")
        assertEquals("Stand-in", models[MainViewModel::class.java].activeProfile.value?.name)
        rule.onNodeWithText("Live TV").assertExists()
        rule.onNodeWithText("Settings").assertExists()
        rule.onNodeWithText("Add a profile").assertDoesNotExist()
    }
}
