/*
 * Plays streams from a local ProviderStandIn server through PlayerManager leases and watches
 * PlayerController's state until it settles. Setup starts the server, registers the test decoders
 * and builds a new manager. Teardown releases every lease and stops the server. The tests cover a
 * live channel reaching Playing, a live stream that drops twice being retried, and a missing VOD
 * file ending in a non-retryable error.
 */
package com.welrolin.tv.player

import android.app.Application
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.test.core.app.ApplicationProvider
import java.nio.file.Paths
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerControllerTest {
    /**
     * Port 0 takes any free port, which baseUrl() reports back. The data path is relative to the
     * module's working directory.
     */
    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))
    private lateinit var manager: PlayerManager
    private lateinit var lease: PlayerManager.PlayerLease

    @Before
    fun setUp() {
        server.start()
        // Without these decoders, playback would not reach READY under Robolectric.
        registerDecoders()
        manager = PlayerManager(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() {
        // An empty prefix matches every owner, so whatever lease the test acquired is released.
        manager.releaseAllFor("")
        server.stop()
    }

    /**
     * Live URLs follow the path live/user/password/id.ts.
     */
    private fun live(id: String) = "${server.baseUrl()}/live/tester/secret123/$id.ts"

    @Test
    fun liveChannelReachesPlaying() {
        lease = manager.acquire(PlayerManager.OWNER_LIVE_TV)
        lease.controller.play(live("1001"))
        lease.controller.awaitState { it == PlayerUiState.Playing }
        assertTrue(lease.controller.player.isPlaying)
    }

    @Test
    fun droppedLiveStreamIsRetriedAndRecovers() {
        lease = manager.acquire(PlayerManager.OWNER_LIVE_TV)
        lease.controller.play(live("9001"))
        // seen is passed to each later wait so that it records every state across the whole
        // drop-and-recover sequence.
        val seen = lease.controller.awaitState { it == PlayerUiState.Playing }
        lease.controller.awaitState(seen) { it is PlayerUiState.Retrying }
        lease.controller.awaitState(seen) { it == PlayerUiState.Playing }
        lease.controller.awaitState(seen) { it is PlayerUiState.Retrying }
        // Reaching READY again reset the ladder, so the second drop starts from its first rung.
        assertEquals(listOf(PlayerUiState.Retrying(1), PlayerUiState.Retrying(1)), seen.filterIsInstance<PlayerUiState.Retrying>())
    }

    @Test
    fun vodNotFoundIsFatalWithoutRetries() {
        lease = manager.acquire(PlayerManager.OWNER_VOD_PLAYER)
        lease.controller.play("${server.baseUrl()}/movie/tester/secret123/2999.mp4", PlaybackMode.VOD)
        val seen = lease.controller.awaitState { it is PlayerUiState.Error }
        // Two seconds on, past the first rung of the ladder, nothing has restarted it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The error keeps the bad-HTTP-status code and is marked not retryable.
        assertEquals(PlayerUiState.Error(FATAL_NOT_FOUND_MESSAGE, retryable = false, errorCode = PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS), lease.controller.state.value)
        assertFalse(seen.any { it is PlayerUiState.Retrying })
    }
}
