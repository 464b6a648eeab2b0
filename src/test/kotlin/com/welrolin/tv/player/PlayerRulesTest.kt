/*
 * Checks the player's pure rules. These are how an error code and HTTP status map to an
 * ErrorAction in each playback mode, the retry delay ladder, and the resume position after a
 * retry. A last test covers lease bookkeeping in PlayerManager, the only one that builds a manager
 * and so needs the Robolectric application context.
 */
package com.welrolin.tv.player

import android.app.Application
import androidx.media3.common.PlaybackException
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerRulesTest {
    @Test
    fun liveAlwaysRetriesWhileVodGivesUpOnlyOnMissingFilesAndDecoders() {
        val badStatus = PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
        // LIVE retries even a 404, whereas PlayerControllerTest expects a VOD 404 to end in a
        // fatal error.
        assertEquals(ErrorAction.RETRY, classifyErrorCode(PlaybackMode.LIVE, badStatus, 404))
        // For VOD, a 503 status is retried.
        assertEquals(ErrorAction.RETRY, classifyErrorCode(PlaybackMode.VOD, badStatus, 503))
        assertEquals(ErrorAction.FATAL_UNSUPPORTED, classifyErrorCode(PlaybackMode.VOD, PlaybackException.ERROR_CODE_DECODING_FAILED, null))
        assertEquals(ErrorAction.RETRY, classifyErrorCode(PlaybackMode.VOD, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, null))
        // Tiles fail fast on a decoder that can't start, but a decoding failure still goes through classifyError.
        assertTrue(isFailFastDecoderCode(PlaybackException.ERROR_CODE_DECODER_INIT_FAILED))
        assertFalse(isFailFastDecoderCode(PlaybackException.ERROR_CODE_DECODING_FAILED))
    }

    @Test
    fun ladderWaitsOneTwoFourEightEightSecondsThenGivesUpUntilReset() {
        val policy = RetryPolicy()
        // Each nextDelayMs call moves up one rung, doubling from 1 s to an 8 s cap that is used
        // twice. After five delays it returns null.
        assertEquals(listOf(1_000L, 2_000L, 4_000L, 8_000L, 8_000L, null), List(6) { policy.nextDelayMs() })
        policy.reset()
        // reset starts again from the 1 s rung.
        assertEquals(1_000L, policy.nextDelayMs())
    }

    @Test
    fun retriesResumeVodWhereItWasUnlessRangelessAndLiveAtTheEdge() {
        assertEquals(5_000L, resumePositionFor(PlaybackMode.VOD, 5_000L, rangeless = false))
        // A rangeless VOD retry restarts from 0 instead of 5,000 ms.
        assertEquals(0L, resumePositionFor(PlaybackMode.VOD, 5_000L, rangeless = true))
        // Live always resumes at 0, that is, at the edge.
        assertEquals(0L, resumePositionFor(PlaybackMode.LIVE, 5_000L, rangeless = false))
    }

    @Test
    fun releasingByPrefixReleasesOnlyTheTiles() {
        val manager = PlayerManager(ApplicationProvider.getApplicationContext())
        val tiles = listOf(manager.acquire("tile-0"), manager.acquire("tile-1"))
        val live = manager.acquire(PlayerManager.OWNER_LIVE_TV)
        // Owners named tile-N fail fast on decoder errors, and the live-TV owner does not.
        assertTrue(tiles[0].controller.failFastOnDecoderErrors)
        assertFalse(live.controller.failFastOnDecoderErrors)
        // Only owners starting with TILE_OWNER_PREFIX are released, which leaves the live lease as
        // the single active one.
        manager.releaseAllFor(PlayerManager.TILE_OWNER_PREFIX)
        assertTrue(tiles.all { it.isReleased })
        assertEquals(1, manager.activeLeaseCount())
        live.release()
        // A second release does nothing, so releaseCount stays at 1.
        live.release()
        assertEquals(1, live.releaseCount)
        assertEquals(0, manager.activeLeaseCount())
    }
}
