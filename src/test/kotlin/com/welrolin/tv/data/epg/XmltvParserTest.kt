/*
 * Feeds XmltvParser a small XMLTV document from memory and collects each emitted programme along
 * with the returned stats. The document mixes a programme with zone offsets and a stop, a
 * stop-less one followed on its channel, and a stop-less one with nothing after it. It also has a
 * programme with an invalid month, so each drop reason is counted once.
 */
package com.welrolin.tv.data.epg

import android.app.Application
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XmltvParserTest {
    private val doc = """<?xml version="1.0" encoding="UTF-8"?>
        <tv>
          <channel id="one"><display-name>One</display-name></channel>
          <programme start="20260710183000 +0200" stop="20260710190000 +0200" channel="one">
            <title>News</title><desc>Today</desc>
          </programme>
          <programme start="20260710190000 +0200" channel="one"><title>Film</title></programme>
          <programme start="20260710200000 +0200" stop="20260710210000 +0200" channel="one"><title>Late</title></programme>
          <programme start="20260710210000" channel="two"><title>Orphan</title></programme>
          <programme start="20261310210000" stop="20260710220000" channel="two"><title>Bad month</title></programme>
        </tv>""".trimIndent().toByteArray()

    /**
     * The parser hands programmes to the callback one at a time; collecting them lets a test
     * compare whole outputs, including between plain and gzip input.
     */
    private fun parse(bytes: ByteArray): Pair<List<XmltvProgramme>, XmltvParseStats> {
        val out = mutableListOf<XmltvProgramme>()
        val stats = XmltvParser.parse(ByteArrayInputStream(bytes)) { out += it }
        return out to stats
    }

    @Test
    fun parsesZonesDerivesStopAndCountsDrops() {
        val (programmes, stats) = parse(doc)
        val news = programmes.single { it.title == "News" }
        // 18:30 at +02:00 is 16:30 UTC.
        assertEquals(1783701000000L, news.startMs)
        assertEquals(30 * 60_000L, news.endMs - news.startMs)
        assertEquals("Today", news.description)
        // The stop-less film ends where the next programme on its channel starts.
        val film = programmes.single { it.title == "Film" }
        assertEquals(programmes.single { it.title == "Late" }.startMs, film.endMs)
        // Three programmes are kept: News, Film and Late. Bad month is skipped as unparsable, and
        // Orphan is dropped because no later programme on its channel gives it an end.
        assertEquals(XmltvParseStats(programmes = 3, skipped = 1, derivationDropped = 1), stats)
    }

    @Test
    fun readsGzipAndRefusesOtherDocuments() {
        val zipped = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(doc) } }.toByteArray()
        // parse takes no format flag, so the parser must recognise gzip from the stream itself and
        // give the same programmes and stats.
        assertEquals(parse(doc), parse(zipped))
        // A well-formed document whose root is not tv fails with IOException rather than yielding
        // an empty result.
        assertThrows(IOException::class.java) { parse("<rss></rss>".toByteArray()) }
    }
}
