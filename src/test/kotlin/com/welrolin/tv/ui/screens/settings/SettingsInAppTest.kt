/*
 * Runs Settings inside the full app and uses each section through its rows. The tests cover
 * profiles, channel refresh, stream format, guide override and EPG refresh, sports keywords, the
 * Kids switch, deleting recordings, cancelling schedules and the update check. Results are checked
 * through MainViewModel's profile state, through the recording DAO and files, or through the texts
 * on screen. The second test starts SettingsGraph's releases host on port 443 first and stops it
 * in finally, so a failure still frees the port.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.RunningAppTest
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.recording.RecordingService
import com.welrolin.tv.ui.MainViewModel
import com.welrolin.tv.ui.Screen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** Settings opened from the rail of the running app, each section used through its rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsInAppTest : RunningAppTest() {
    /**
     * Reads the app's MainViewModel from the running app's model map each time it is used.
     */
    private val main get() = models[MainViewModel::class.java]

    /**
     * Scrolls the scrollable container until a node with the text is composed, so rows further
     * down can be found.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * A touch long click, which the rows use to open their delete or cancel actions.
     */
    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }

    /**
     * Waits up to 20 s until no node has the text.
     */
    private fun waitForNo(text: String) = rule.waitUntil(20_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun profilesRefreshesGuideOverrideAndStreamFormat() {
        // The second profile is added from Settings' "Add profile" row and becomes the active one.
        addStandInProfile()
        openFromRail(Screen.Settings)
        rule.onNodeWithText("Add profile").performClick()
        addStandInProfile("Second", shows = "Add profile")
        rule.waitUntil { main.activeProfile.value?.name == "Second" }
        // The app's MainViewModel runs the hourly guide check (MainViewModelTest drives it).
        assertTrue(main.epgCadenceJob.isActive)
        rule.onNodeWithText("Stand-in").performClick()
        rule.waitUntil { main.activeProfile.value?.name == "Stand-in" }
        longPress("Second")
        rule.onNodeWithText("Delete").performClick()
        waitForNo("Second")
        // The delete is confirmed from the profile list state, not only from the text going away.
        rule.waitUntil { main.profiles.value?.map { it.name } == listOf("Stand-in") }

        rule.onNodeWithText("Refresh channels").performClick()
        waitForText("Refreshed — ", substring = true)
        // Clicking the row toggles the format between TS and HLS.
        rule.onNodeWithText("Stream format: TS").performClick()
        waitForText("Stream format: HLS")

        // The guide override is the stand-in's gzip guide; "Refresh EPG" stores it through the app's EpgRepository.
        val guide = "${server.baseUrl()}/epg.xml.gz"
        val overrideField = "Guide (XMLTV) URL override — blank uses the provider's"
        scrollTo(overrideField)
        rule.onNodeWithText(overrideField).performTextInput(guide)
        rule.onNodeWithText("Save").performClick()
        // Saving the override also refreshes the guide, so the wait is for both the new URL and a
        // refresh time.
        rule.waitUntil(20_000) { main.activeProfile.value?.run { epgOverrideUrl == guide && epgLastRefreshedAt != null } == true }
        val before = main.activeProfile.value!!.epgLastRefreshedAt!!
        scrollTo("Refresh EPG")
        rule.onNodeWithText("Refresh EPG").performClick()
        waitForText("EPG refreshed — ", substring = true)
        // The manual refresh must store a newer refresh time than the one the save set.
        rule.waitUntil { main.activeProfile.value!!.epgLastRefreshedAt!! > before }
        scrollTo("Profiles")
        saveScreen("19-settings")
    }

    @Test
    fun sportsRecordingsSchedulesAndTheUpdateCheck() {
        // Started before anything else, so the update check Settings runs on opening can reach the
        // host.
        val releases = SettingsGraph.startReleasesHost()
        try {
            addStandInProfile()
            // The app's own recording DAO, as the system hands it to the recording service.
            val dao = Robolectric.buildService(RecordingService::class.java).create().get().recordingDao
            val profileId = main.activeProfile.value!!.id
            // 188 bytes is one MPEG-TS packet. The file only has to exist so that deleting the
            // recording can be seen to remove it.
            val file = File(rule.activity.filesDir, "news.ts").apply { writeBytes(ByteArray(188)) }
            // An hour ahead keeps the schedule PENDING while the test runs.
            val start = System.currentTimeMillis() + 3_600_000
            val scheduleId = runBlocking(Dispatchers.IO) {
                dao.insertRecording(RecordingEntity(profileId = profileId, channelStableKey = "xtream:1001",
                    channelName = "News 24", title = "Evening news", sink = "APP", target = file.path,
                    startedAtMs = 1L, status = "COMPLETED"))
                dao.insertSchedule(ScheduledRecordingEntity(profileId = profileId, channelStableKey = "xtream:1001",
                    channelName = "News 24", title = "Late film", startMs = start, endMs = start + 1_800_000, status = "PENDING"))
            }
            openFromRail(Screen.Settings)

            scrollTo("Sports keyword")
            rule.onNodeWithText("Sports keyword").performTextInput("darts")
            rule.onNodeWithText("Add").performClick()
            waitForText("darts")
            longPress("darts")
            // A long press on a keyword removes it.
            waitForNo("darts")
            scrollTo("Kids")
            rule.onNodeWithText("Kids").performClick()
            waitForText("Forced on")

            scrollTo("News 24")
            longPress("News 24")
            rule.onNodeWithText("Delete").performClick()
            waitForText("No recordings")
            // Deleting the recording also deletes its file.
            rule.waitUntil { !file.exists() }
            scrollTo("Late film")
            longPress("Late film")
            rule.onNodeWithText("Cancel recording").performClick()
            waitForText("No scheduled recordings")
            // Cancelling keeps the schedule row and sets its status to CANCELLED.
            rule.waitUntil { runBlocking(Dispatchers.IO) { dao.scheduleById(scheduleId)!!.status } == "CANCELLED" }

            // Opening Settings with the switch on checked the manifest; "check now" checks it again.
            val available = "Version 1.1.0 is available. Download: https://releases.example/apk\n" +
                "Stand-in release: a newer build for the update check."
            scrollTo("Check for updates automatically: On")
            // The check made when Settings opened shows the available release without a press.
            waitForText(available)
            rule.onNodeWithText("Check for updates automatically: On").performClick()
            waitForNo("Check for updates automatically: On")
            // Turning the switch off hides the notice.
            waitForNo(available)
            rule.onNodeWithText("Check for updates now").performClick()
            // "Check for updates now" checks again with the switch off and brings the notice back.
            waitForText(available)
            saveScreen("23-update")
        } finally {
            // Stops the releases host even when a step above fails.
            releases.stop()
        }
    }
}
