package com.welrolin.tv.ui.screens.settings

import android.app.AlarmManager
import android.app.Application
import com.welrolin.tv.data.db.FavoriteEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.sports.SportsFilter
import com.welrolin.tv.data.xtream.StreamFormat
import com.welrolin.tv.ui.screens.settings.SettingsGraph.Companion.await
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/** Settings' jobs through the real view model, repositories and DAOs, on the provider stand-in's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    private val graph = SettingsGraph()
    private val server = graph.f.server
    private val vm = graph.run { defaultPrefs(); viewModel() }

    // The app's DataStore outlives a test: start from, and put back, the defaults these tests change.
    private fun defaultPrefs() = runBlocking {
        graph.prefs.setStreamFormat(StreamFormat.TS)
        graph.prefs.setSportsKeywords(AppPrefs.DEFAULT_SPORTS_KEYWORDS)
    }

    @After fun tearDown() {
        defaultPrefs()
        graph.f.close()
    }

    private fun addXtream(name: String): ProfileEntity = runBlocking {
        val p = ProfileEntity(name = name, type = ProfileType.XTREAM, source = server.baseUrl(),
            username = "tester", password = "secret123")
        p.copy(id = graph.profileRepository.addProfile(p))
    }

    private fun refreshChannels(): String {
        vm.refreshNow()
        return await { (vm.refreshState as? RefreshUiState.Done)?.message }
    }

    @Test fun switchingAndDeletingProfiles() {
        val a = addXtream("A")
        await { vm.activeProfile.value?.takeIf { it.id == a.id } }
        val result = refreshChannels()
        val channels = runBlocking { graph.db.contentDao().allChannels(a.id) }
        assertEquals("Refreshed — ${channels.size} channels", result)
        val channel = channels.first()
        runBlocking { graph.db.favoriteDao().add(FavoriteEntity(a.id, "CHANNEL", channel.stableKey, 1L)) }
        val b = addXtream("B")
        await { vm.activeProfile.value?.takeIf { it.id == b.id } }

        vm.setActive(a.id)
        await { runBlocking { graph.profileRepository.observeActiveProfile().first() }?.takeIf { it.id == a.id } }

        vm.delete(a)
        await { vm.profiles.value.takeIf { it.map(ProfileEntity::id) == listOf(b.id) } }
        runBlocking {
            assertTrue(graph.db.contentDao().allChannels(a.id).isEmpty())
            assertTrue(graph.db.favoriteDao().observeFavoriteChannels(a.id).first().isEmpty())
        }
    }

    @Test fun streamFormatChangesTheLiveUrlOfTheNextRefresh() {
        val a = addXtream("A")
        await { vm.activeProfile.value }
        refreshChannels()
        assertTrue(runBlocking { graph.db.contentDao().allChannels(a.id) }.all { it.streamUrl.endsWith(".ts") })
        vm.toggleStreamFormat()
        await { vm.streamFormat.value.takeIf { it == StreamFormat.HLS } }
        vm.refreshNow()
        await { runBlocking { graph.db.contentDao().allChannels(a.id) }.takeIf { l -> l.all { it.streamUrl.endsWith(".m3u8") } } }
    }

    @Test fun guideOverrideIsReadByTheNextGuideRefresh() {
        addXtream("A")
        await { vm.activeProfile.value }
        refreshChannels() // finds the panel's own guide URL
        vm.saveEpgOverride("${server.baseUrl()}/no-such-guide.xml")
        await { vm.activeProfile.value?.epgOverrideUrl }
        vm.refreshEpgNow()
        val failed = await { (vm.epgRefreshState as? RefreshUiState.Done)?.message }
        assertTrue(failed, failed.startsWith("EPG refresh failed"))

        vm.saveEpgOverride("  ")
        await { vm.activeProfile.value?.takeIf { it.epgOverrideUrl == null } }
        vm.refreshEpgNow()
        await { (vm.epgRefreshState as? RefreshUiState.Done)?.message?.takeIf { it.startsWith("EPG refreshed") } }
    }

    @Test fun anAddedKeywordMakesAMatchingCategoryASportsCategory() {
        addXtream("A")
        await { vm.activeProfile.value }
        refreshChannels()
        fun sportsNames() = SportsFilter.matches(vm.sportsCategories.value, vm.sportsKeywords.value,
            vm.sportsIncludes.value, vm.sportsExcludes.value).map { it.name }
        await { vm.sportsCategories.value.takeIf { it.any { c -> c.name == "Kids" } } }
        assertFalse(sportsNames().contains("Kids"))
        vm.addSportsKeyword("kids")
        await { sportsNames().takeIf { "Kids" in it } }
    }

    @Test fun aFinishedRecordingIsDeletedWithItsFile() {
        val a = addXtream("A")
        await { vm.activeProfile.value }
        val file = File(graph.context.filesDir, "rec.ts").apply { writeBytes(ByteArray(188)) }
        fun row(status: String) = RecordingEntity(profileId = a.id, channelStableKey = "xtream:1001",
            channelName = "News 24", title = "News", sink = "APP", target = file.path,
            startedAtMs = 1L, status = status)
        assertFalse(vm.requestDeleteRecording(row("RECORDING")))
        val done = runBlocking { row("COMPLETED").let { it.copy(id = graph.db.recordingDao().insertRecording(it)) } }
        await { vm.recordings.value.takeIf { it.isNotEmpty() } }
        assertTrue(vm.requestDeleteRecording(done))
        vm.deleteRecording(done)
        await { vm.recordings.value.takeIf { it.isEmpty() } }
        await { (!file.exists()).takeIf { it } }
    }

    @Test fun aCancelledScheduleIsCancelledAndItsAlarmsCleared() {
        val a = addXtream("A")
        await { vm.activeProfile.value }
        val alarms = shadowOf(graph.context.getSystemService(AlarmManager::class.java))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val start = System.currentTimeMillis() + 3_600_000
        val schedule = runBlocking {
            ScheduledRecordingEntity(profileId = a.id, channelStableKey = "xtream:1001", channelName = "News 24",
                title = "News", startMs = start, endMs = start + 1_800_000, status = "PENDING")
                .let { it.copy(id = graph.db.recordingDao().insertSchedule(it)) }
        }
        assertTrue(graph.scheduler.arm(schedule))
        assertTrue(alarms.scheduledAlarms.isNotEmpty())
        vm.cancelSchedule(schedule)
        await { runBlocking { graph.db.recordingDao().scheduleById(schedule.id) }?.takeIf { it.status == "CANCELLED" } }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("Schedule cancelled: News", await { vm.noticeMessage.value })
    }
}
