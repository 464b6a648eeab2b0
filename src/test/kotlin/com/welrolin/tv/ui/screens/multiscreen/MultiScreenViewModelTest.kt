package com.welrolin.tv.ui.screens.multiscreen

import android.app.Application
import android.os.Looper
import com.welrolin.tv.data.DataFixture
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.player.DeviceCapabilities
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.player.runMainUntil
import com.welrolin.tv.recording.RecordScheduler
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiScreenViewModelTest {
    private val f = DataFixture()
    private val prefs = AppPrefs(f.context)
    /**
     * The manager is a field so that the test can count its leases and release them in close.
     */
    private val manager = PlayerManager(f.context)
    private val vm: MultiScreenViewModel

    /**
     * The view model is built only after the content refresh and the active profile are stored.
     */
    init {
        registerDecoders()
        val db = f.db
        val recordingHttp = AppModule.provideRecordingOkHttp()
        val recordings = RecordingRepository(
            f.context, db.recordingDao(), db.contentDao(), db.profileDao(), f.xtream, prefs,
            RecordScheduler(f.context, db.recordingDao()), TsCaptureEngine(recordingHttp), HlsCaptureEngine(recordingHttp),
        )
        val profiles = ProfileRepository(
            db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(), db.vodDao(), db.recordingDao(), recordings, prefs,
        )
        // Refresh and setActiveProfileId run on IO and block, so the data exists before the view
        // model reads it.
        runBlocking(Dispatchers.IO) {
            val profile = f.profile()
            ContentRepository(f.context, db.contentDao(), db.profileDao(), f.http, f.xtream, prefs).refresh(profile)
            prefs.setActiveProfileId(profile.id)
        }
        vm = MultiScreenViewModel(profiles, db.contentDao(), manager, DeviceCapabilities(f.context))
        // The picker opens on the first category with its channels.
        runMainUntil { vm.pickerChannels.value.size >= 2 }
    }

    @After
    fun close() {
        // Players are released before the fixture's database and server close.
        manager.releaseAllFor("")
        f.close()
    }

    /**
     * Throws if the tile has no channel assigned, because lease is null then.
     */
    private fun lease(index: Int) = vm.tiles.value[index].lease!!

    @Test
    fun twoTilesPlayAndAudioFollowsFocus() {
        val (first, second) = vm.pickerChannels.value
        vm.assignChannel(0, first)
        vm.assignChannel(1, second)
        // Both players must reach Playing before audio is checked.
        runMainUntil { (0..1).all { lease(it).controller.state.value == PlayerUiState.Playing } }
        // Tile 0 starts focused, so only its lease has audio.
        assertTrue(lease(0).audioEnabled && !lease(1).audioEnabled)

        vm.moveFocus(TileMove.RIGHT)
        assertEquals(1, vm.focusedTile.value)
        // Moving focus right moves audio to tile 1.
        assertTrue(!lease(0).audioEnabled && lease(1).audioEnabled)
        // The tile without audio has its player's volume at 0 and the focused one at 1.
        assertEquals(0f, lease(0).controller.player.volume)
        assertEquals(1f, lease(1).controller.player.volume)

        // Clearing a tile releases its player alone.
        val cleared = lease(0)
        vm.clearTile(0)
        assertTrue(cleared.isReleased)
        assertEquals(null, vm.tiles.value[0].channel)
        assertFalse(lease(1).isReleased)
        // After the clear the manager holds one lease, the one for tile 1.
        assertEquals(1, manager.activeLeaseCount())
    }

    @Test
    fun failingTileOffersRetryOnOk() {
        val channel = vm.pickerChannels.value.first()
        // Keeps the channel's stream directory and swaps the last path segment for another file
        // name, which the test expects to fail.
        vm.assignChannel(0, channel.copy(streamUrl = channel.streamUrl.substringBeforeLast('/') + "/9404.ts"))
        val lease = lease(0)
        // Live errors climb the reconnect ladder (1 s to 8 s) before they stand as an error.
        while (lease.controller.state.value !is PlayerUiState.Error) {
            // Each loop advances the looper by 500 ms, so the reconnect delays of 1 s to 8 s pass
            // on the fake clock and the state ends in Error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        assertTrue(isRetryableError(lease.controller.state.value))

        // OK on the focused tile 0 retries its error. The state leaves Error and the same lease is
        // kept, not replaced.
        vm.onSelect()
        assertFalse(lease.controller.state.value is PlayerUiState.Error)
        assertSame(lease, lease(0))
    }
}
