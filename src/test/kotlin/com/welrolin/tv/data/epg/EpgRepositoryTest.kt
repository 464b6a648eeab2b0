/*
 * Runs EpgRepository against the ProviderStandIn server and a local broken feed, with EpgLookup
 * reading what each refresh stored. Each test adds a profile through DataFixture and records a
 * guide URL with markRefreshed, because the repository reads the guide URL from the profile. The
 * tests check that plain and gzip guides store the same result. They also check that a mostly
 * unparsable feed is refused and the stored programmes are kept. Last, they check that a refresh
 * already in flight, or a fresh guide, causes no second fetch.
 */
package com.welrolin.tv.data.epg

import android.app.Application
import com.sun.net.httpserver.HttpServer
import com.welrolin.tv.data.DataFixture
import com.welrolin.tv.data.db.ProfileEntity
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EpgRepositoryTest {
    private val f = DataFixture()
    private val repo = EpgRepository(f.db.programmeDao(), f.db.profileDao(), f.http)
    private val lookup = EpgLookup(f.db.programmeDao())

    @After
    fun close() = f.close()

    /**
     * markRefreshed stores the current time together with the guide URL, and the profile is read
     * back so the caller holds the stored epgUrl.
     */
    private suspend fun profileWithGuide(epgUrl: String): ProfileEntity {
        val profile = f.profile()
        f.db.profileDao().markRefreshed(profile.id, System.currentTimeMillis(), epgUrl)
        return f.db.profileDao().getById(profile.id)!!
    }

    @Test
    fun plainAndGzipGuidesGiveNowAndNext() = runBlocking {
        val plain = profileWithGuide("${f.server.baseUrl()}/xmltv.php?username=tester&password=secret123")
        val stored = repo.refresh(plain) as EpgRefreshResult.Success
        val zipped = profileWithGuide("${f.server.baseUrl()}/epg.xml.gz")
        // Both guides must give an equal Success result, so the gzip guide is read the same as the
        // plain one.
        assertEquals(stored, repo.refresh(zipped))
        // Channel ids are stored in their canonical (lower-case) form, as channels carry them.
        val nowNext = lookup.nowNext(zipped.id, "news24.example")
        assertNotNull(nowNext.now)
        assertEquals(nowNext.now!!.endMs, nowNext.next!!.startMs)
        // refreshTick reaches 2 after the two refreshes above.
        assertEquals(2, repo.refreshTick.value)
    }

    @Test
    fun mostlyBrokenFeedIsRefusedAndKeepsTheGuide() = runBlocking {
        val profile = profileWithGuide("${f.server.baseUrl()}/epg.xml")
        repo.refresh(profile)
        val before = f.db.programmeDao().count(profile.id)
        val broken = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                val body = """<tv><programme start="20261301000000" channel="a"><title>Bad month</title></programme></tv>""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // The override URL sends this one refresh to the broken server without changing the
            // stored profile.
            val result = repo.refresh(profile.copy(epgOverrideUrl = "http://127.0.0.1:${broken.address.port}/"))
            assertTrue((result as EpgRefreshResult.Failure).message.startsWith("EPG parse skipped 1 of 1"))
            assertEquals(before, f.db.programmeDao().count(profile.id))
        } finally {
            broken.stop(0)
        }
    }

    @Test
    fun inFlightAndFreshGuidesAreNotFetchedAgain() = runBlocking {
        val profile = profileWithGuide("${f.server.baseUrl()}/epg.xml")
        val entered = CountDownLatch(1)
        val release = CountDownLatch(1)
        // nowProvider blocks the first refresh inside the repository until release is counted
        // down, so that refresh is still in flight when the second call is made.
        repo.nowProvider = { entered.countDown(); release.await(); System.currentTimeMillis() }
        val first = async(Dispatchers.IO) { repo.refresh(profile) }
        entered.await()
        // The second call returns Skipped at once instead of fetching again.
        assertEquals(EpgRefreshResult.Skipped, repo.refresh(profile))
        release.countDown()
        assertTrue(first.await() is EpgRefreshResult.Success)
        repo.nowProvider = { System.currentTimeMillis() }
        // After the successful refresh the profile's guide counts as fresh, so refreshIfStale
        // returns null.
        assertNull(repo.refreshIfStale(f.db.profileDao().getById(profile.id)!!))
    }
}
