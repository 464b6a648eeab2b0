/*
 * Checks the HLS playlist helpers on inline playlist text. A master playlist is recognised, then
 * parsed into bandwidth and URI variants that selectVariant chooses among. A media playlist is
 * parsed into its target duration, init map, key and numbered segments. segmentsAfter and ivFor
 * then work from that parsed media playlist, and the two tests share no state.
 */
package com.welrolin.tv.data.recording

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HlsPlaylistTest {
    @Test
    fun masterPlaylistVariantsAndChoice() {
        // stray.m3u8 follows no STREAM-INF line and is expected to be dropped. The second entry
        // has no BANDWIDTH, so its variant carries 0, and its quoted CODECS value holds a comma
        // that must not split the attribute list.
        val master = """
            #EXTM3U
            #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360
            low.m3u8
            stray.m3u8
            #EXT-X-STREAM-INF:RESOLUTION=1920x1080,CODECS="avc1.640028,mp4a.40.2"
            nobandwidth.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=3000000
            high.m3u8
        """.trimIndent()
        assertTrue(isMasterPlaylist(master))
        val variants = parseMasterPlaylist(master)
        assertEquals(listOf(HlsVariant(800000, "low.m3u8"), HlsVariant(0, "nobandwidth.m3u8"), HlsVariant(3000000, "high.m3u8")), variants)
        // Under a 1,000,000 cap both low (800,000) and nobandwidth (0) fit, and the larger fitting
        // bandwidth is expected to win.
        assertEquals("low.m3u8", selectVariant(variants, maxBandwidth = 1_000_000)?.uri)
        // With a cap of 1, only the 0-bandwidth variant fits, so it beats the 5,000,000 one.
        assertEquals("nobandwidth.m3u8", selectVariant(listOf(HlsVariant(5_000_000, "a"), HlsVariant(0, "nobandwidth.m3u8")), 1)?.uri)
        // When nothing fits the cap, the expected choice is the lowest bandwidth, a at 5,000,000,
        // rather than null.
        assertEquals("a", selectVariant(listOf(HlsVariant(5_000_000, "a"), HlsVariant(6_000_000, "b")), 1)?.uri)
    }

    @Test
    fun mediaPlaylistSegmentsKeyAndResume() {
        // The fractional TARGETDURATION 4.5 is expected as 4500 ms. MEDIA-SEQUENCE 100 numbers the
        // three segments 100 to 102, and the DISCONTINUITY tag marks only the segment after it.
        val media = parseMediaPlaylist(
            """
            #EXTM3U
            #EXT-X-TARGETDURATION:4.5
            #EXT-X-MEDIA-SEQUENCE:100
            #EXT-X-MAP:URI="init.mp4"
            #EXT-X-KEY:METHOD=AES-128,URI="key.bin"
            #EXTINF:4,
            s100.ts
            #EXT-X-DISCONTINUITY
            #EXTINF:4,
            s101.ts
            #EXTINF:4,
            s102.ts
            """.trimIndent(),
        )
        // Text with EXTINF lines and no STREAM-INF line is not a master playlist.
        assertFalse(isMasterPlaylist("#EXTM3U\n#EXTINF:4,\na.ts"))
        assertEquals(4500L, media.targetDurationMs)
        assertEquals("init.mp4", media.mapUri)
        // The IV field is null because the KEY tag has no IV attribute.
        assertEquals(HlsKey("AES-128", "key.bin", null), media.key)
        // No ENDLIST tag appears, so endList stays false.
        assertFalse(media.endList)
        assertEquals(listOf(100L, 101L, 102L), media.segments.map { it.sequence })
        assertEquals(listOf(false, true, false), media.segments.map { it.discontinuity })
        // After sequence 101, with no last URI given, only s102.ts (sequence 102) is newer.
        assertEquals(listOf("s102.ts"), segmentsAfter(media, 101, null).map { it.uri })
        // The last sequence, 500, is beyond the playlist's 102, but the last URI s100.ts is found,
        // so the segments after it in list order are returned.
        assertEquals(listOf("s101.ts", "s102.ts"), segmentsAfter(media, 500, "s100.ts").map { it.uri })
        // Sequence numbers that went backwards: every segment is new.
        assertEquals(3, segmentsAfter(media, 500, null).size)
        // Without an IV the sequence fills the low bytes; a short IV is left-padded.
        assertArrayEquals(ByteArray(14) + byteArrayOf(1, 2), ivFor(HlsKey("AES-128", "k", null), 258))
        // An explicit IV of 0x1F replaces the sequence number and fills only the last of the 16
        // bytes.
        assertArrayEquals(ByteArray(15) + byteArrayOf(0x1f), ivFor(HlsKey("AES-128", "k", "0x1F"), 0))
    }
}
