/*
 * Runs ContentRepository.refresh against the DataFixture's local HTTP server, once for an Xtream
 * profile and once for an M3U-URL profile. It then reads the stored categories, channels and the
 * profile's EPG URL back through the DAOs. Each test gets a fresh fixture, which the After hook
 * closes. The M3U test also checks that failed refreshes leave the stored channels untouched and
 * are reported through lastRefreshError.
 */
package com.welrolin.tv.data.repo

import android.app.Application
import com.welrolin.tv.data.DataFixture
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.prefs.AppPrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentRepositoryTest {
    private val f = DataFixture()
    /**
     * The repository shares the fixture's database and clients, so the rows it writes are visible
     * through f.db.
     */
    private val repo = ContentRepository(f.context, f.db.contentDao(), f.db.profileDao(), f.http, f.xtream, AppPrefs(f.context))
    private val base = f.server.baseUrl()

    @After
    fun close() = f.close()

    @Test
    fun xtreamRefreshStoresCategoriesChannelsAndGuideUrl() = runBlocking {
        val profile = f.profile()
        assertEquals(RefreshResult.Success(8), repo.refresh(profile))
        val channels = f.db.contentDao().allChannels(profile.id)
        // Eight distinct ids to match Success(8) means a repeated stream id did not produce two
        // rows.
        assertEquals(8, channels.map { it.id }.toSet().size)
        // The repeated stream id 1001 keeps its first listing; numbers come from the panel's num.
        assertEquals((1..8).toList(), channels.map { it.number })
        val news = channels.first()
        assertEquals("xtream:1001" to "news24.example", news.stableKey to news.tvgId)
        // The stream URL is built as base/live/username/password/streamId.ts from the profile's
        // credentials.
        assertEquals("$base/live/tester/secret123/1001.ts", news.streamUrl)
        assertEquals(
            listOf("News", "Sports", "Football", "Kids", "Documentaries", "UFC & Boxing PPV"),
            f.db.contentDao().observeCategories(profile.id).first().map { it.name },
        )
        // The Xtream guide URL comes from the same server and credentials, as xmltv.php with
        // username and password parameters.
        assertEquals("$base/xmltv.php?username=tester&password=secret123", f.db.profileDao().getById(profile.id)!!.epgUrl)
    }

    @Test
    fun m3uRefreshKeysChannelsAndAFailedRefreshKeepsThem() = runBlocking {
        val profile = f.profile(ProfileType.M3U_URL, "$base/playlist.m3u")
        assertEquals(RefreshResult.Success(7), repo.refresh(profile))
        val channels = f.db.contentDao().allChannels(profile.id)
        // Keys use the tvg id, add #2 to a repeated one, and use the channel name (Community TV)
        // when there is no id.
        assertEquals(
            listOf("m3u:news24.example", "m3u:news24.example#2", "m3u:sportscentral.example", "m3u:football.example", "m3u:kidsclub.example", "m3u:Community TV", "m3u:naturedocs.example"),
            channels.map { it.stableKey },
        )
        // The last channel is expected under UNCATEGORIZED_KEY rather than under a named group.
        assertEquals(UNCATEGORIZED_KEY, channels.last().categoryKey)
        // For M3U the EPG URL is expected at base/epg.xml with no credential parameters.
        assertEquals("$base/epg.xml", f.db.profileDao().getById(profile.id)!!.epgUrl)

        // A body that is not a playlist, then a server that is gone: both keep the channels.
        val notPlaylist = repo.refresh(profile.copy(source = "$base/version.json"))
        assertEquals(RefreshResult.Failure("Not an M3U playlist"), notPlaylist)
        // With the server stopped, the next refresh fails on the network rather than while
        // parsing.
        f.server.stop()
        assertTrue(repo.refresh(profile) is RefreshResult.Failure)
        // The failure is also published together with the profile's id.
        assertEquals(profile.id, repo.lastRefreshError.value!!.profileId)
        // The channel list read before both failures still matches row for row.
        assertEquals(channels, f.db.contentDao().allChannels(profile.id))
    }
}
