/*
 * Parses an inline playlist with M3uParser and compares the whole channel list. It covers the
 * header's guide URL, a quoted attribute containing a comma, blank attributes, an option line
 * between an entry and its URL, and an entry that has no URL line.
 */
package com.welrolin.tv.data.m3u

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class M3uParserTest {
    @Test
    fun readsAttributesNamesAndGuide() {
        // The comma inside the quoted group title must not end the attribute list, so the name is
        // One HD.
        val playlist = M3uParser.parse(
            """
            #EXTM3U x-tvg-url="http://h/guide.xml"
            #EXTINF:-1 tvg-id="One.uk" tvg-logo="http://h/1.png" group-title="News, World",One HD
            http://h/1.ts

            #EXTINF:-1 tvg-id="" group-title="",Two
            #EXTVLCOPT:network-caching=1000
            http://h/2.ts
            #EXTINF:-1 tvg-name="Lost",
            #EXTINF:-1 tvg-name="Three",
            http://h/3.ts
            """.trimIndent().lineSequence(),
        )
        // The guide URL comes from the x-tvg-url attribute on the header line.
        assertEquals("http://h/guide.xml", playlist.epgUrl)
        assertEquals(
            listOf(
                M3uChannel("News, World", "One HD", "One.uk", "http://h/1.png", "http://h/1.ts"),
                // Blank attributes count as absent; an entry with no URL line is dropped.
                M3uChannel(null, "Two", null, null, "http://h/2.ts"),
                M3uChannel(null, "Three", null, null, "http://h/3.ts"),
            ),
            playlist.channels,
        )
    }
}
