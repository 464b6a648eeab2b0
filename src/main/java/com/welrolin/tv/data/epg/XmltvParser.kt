package com.welrolin.tv.data.epg

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPInputStream

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Pull parser for the XMLTV feed format, yielding programmes one at a time
 * through a callback. Gzip input is detected by its magic bytes. Timestamps
 * like `20260710183000 +0200` are parsed per item with their own zone offset.
 *
 * **Derivation for stop-less programmes:** when `stop` is absent, a
 * programme's end is the `start` of the next programme on the same channel,
 * provided that one begins later. Otherwise the programme is dropped and
 * counted in [XmltvParseStats.derivationDropped]. [onProgramme] therefore
 * fires late for those entries, and at most once per entry.
 */
object XmltvParser {
    private val ZONE_OFFSET = Regex("([+-])(\\d{2}):?(\\d{2})")
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /** XMLTV timestamps are `yyyyMMddHHmmss` with an optional ` ±HHMM` offset. */
    private fun utcTimestampFormat() =
        SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            // Strict parsing rejects values such as month 13 instead of rolling them over.
            isLenient = false
            timeZone = TimeZone.getTimeZone("UTC")
        }

    fun parse(
        input: InputStream,
        onProgramme: (XmltvProgramme) -> Unit,
    ): XmltvParseStats {
        val stream = sniffGzip(input)
        val utcFormat = utcTimestampFormat()
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        // A null encoding lets the parser detect it from the document.
        parser.setInput(stream, null)
        var count = 0
        var skipped = 0
        var droppedHeld = 0
        // Stop-less programmes waiting for the next programme on their channel.
        val dangling = HashMap<String, RawProgramme>()
        // Validate the root element before anything is reported.
        var root = parser.next()
        while (root != XmlPullParser.START_TAG && root != XmlPullParser.END_DOCUMENT) {
            root = parser.next()
        }
        if (root == XmlPullParser.END_DOCUMENT || parser.name != "tv") {
            throw IOException("Not an XMLTV document: root element is not <tv>")
        }
        while (true) {
            val event = parser.next()
            if (event == XmlPullParser.END_DOCUMENT) break
            // Only programmes directly under the tv root count; nested or stray elements are
            // passed over.
            if (event != XmlPullParser.START_TAG || parser.name != "programme" || parser.depth != 2) {
                continue
            }
            val programme = readProgramme(parser, utcFormat)
            if (programme == null) {
                skipped++
                continue
            }
            // The held programme is taken out even when the new one has its own stop, so each
            // channel holds at most one waiting entry, and each entry is reported or dropped
            // exactly once.
            val held = dangling.remove(programme.channelId)
            if (held != null) {
                if (programme.startMs > held.startMs) {
                    count++
                    onProgramme(held.toProgramme(programme.startMs))
                } else {
                    // A successor that starts at or before the held start cannot close it, so the
                    // held programme is dropped and counted for derivationDropped.
                    droppedHeld++
                }
            }
            if (programme.endMs == null) {
                dangling[programme.channelId] = programme
            } else {
                count++
                onProgramme(programme.toProgramme(programme.endMs))
            }
        }
        // Programmes still waiting for a successor never get an end time.
        return XmltvParseStats(count, skipped, droppedHeld + dangling.size)
    }

    private fun readProgramme(
        parser: XmlPullParser,
        utcFormat: SimpleDateFormat,
    ): RawProgramme? {
        val channelId = parser.getAttributeValue(null, "channel")?.trim()
        val start = parseTimestamp(parser.getAttributeValue(null, "start"), utcFormat)
        val stopRaw = parser.getAttributeValue(null, "stop")
        val stop = parseTimestamp(stopRaw, utcFormat)
        var title: String? = null
        var description: String? = null
        // Depth counts open elements inside this programme; the loop ends on the programme's own
        // closing tag.
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    // Only the first direct title and desc are kept; repeats and other elements
                    // are skipped with their children.
                    if (depth == 1 && parser.name == "title" && title == null) {
                        title = collectText(parser)
                    } else if (depth == 1 && parser.name == "desc" && description == null) {
                        description = collectText(parser)
                    } else {
                        depth++
                    }
                }

                XmlPullParser.END_TAG -> depth--

                XmlPullParser.END_DOCUMENT -> throw IOException("Unexpected end of document inside <programme>")
            }
        }
        // The checks run only after the element is consumed, so a skipped row still leaves the
        // parser past its closing tag.
        if (channelId.isNullOrBlank() || start == null) return null
        // A present-but-unparseable stop drops the row; only an absent stop
        // is derived, by the pending logic in parse().
        if (stopRaw != null && stop == null) return null
        if (stop != null && stop <= start) return null
        val resolvedTitle = title?.trim()?.ifEmpty { null } ?: return null
        return RawProgramme(
            channelId = channelId,
            startMs = start,
            endMs = stop,
            title = resolvedTitle,
            description = description?.trim()?.ifEmpty { null },
        )
    }

    private fun parseTimestamp(
        raw: String?,
        utcFormat: SimpleDateFormat,
    ): Long? {
        if (raw == null) return null
        val trimmed = raw.trim()
        // With no non-digit character, the whole string is the numeric part.
        val numericEnd = trimmed.indexOfFirst { it !in '0'..'9' }.takeIf { it >= 0 } ?: trimmed.length
        val digits = trimmed.substring(0, numericEnd)
        // XMLTV allows truncated stamps (4..14 digits, even lengths).
        if (digits.length < 4 || digits.length > 14 || digits.length % 2 != 0) return null
        // Pad a truncated stamp to the full layout (defaults 01/01 00:00:00).
        val padded = digits + "0101000000".substring(digits.length - 4)
        // XMLTV day-rollover convention: `24:00:00` is the next day's 00:00:00.
        // SimpleDateFormat rejects hour 24, so parse it as 00:00:00 and add one day.
        val dayRollover = padded.regionMatches(8, "240000", 0, 6)
        // Example: "20260710240000" is parsed as "20260710000000", then one day is added.
        val normalized = if (dayRollover) padded.substring(0, 8) + "000000" else padded
        // The text after the digits must be a valid offset, `Z` or nothing.
        val offsetMs = parseZoneOffsetMs(trimmed.substring(numericEnd).trim()) ?: return null
        return try {
            val parsed = utcFormat.parse(normalized) ?: return null
            // Example: 18:30 at +0200 gives an offset of 7_200_000, which is subtracted to give
            // 16:30 UTC.
            parsed.time + (if (dayRollover) DAY_MS else 0L) - offsetMs
        } catch (_: ParseException) {
            null
        }
    }

    /**
     * Milliseconds east of UTC for an XMLTV offset tail (`±HHMM`, `±HH:MM`,
     * `Z`, none), or null for anything else; the caller subtracts the
     * result. Hours above 14 or minutes above 59 are rejected.
     */
    private fun parseZoneOffsetMs(zone: String): Long? {
        if (zone.isEmpty() || zone == "Z") return 0L
        val match = ZONE_OFFSET.matchEntire(zone) ?: return null
        val sign = if (match.groupValues[1] == "-") -1 else 1
        val hours = match.groupValues[2].toInt()
        val minutes = match.groupValues[3].toInt()
        if (hours > 14 || minutes > 59) return null
        // Example: +05:30 gives 330 minutes, or 19_800_000 ms.
        return sign * (hours * 60L + minutes) * 60_000L
    }

    /** Concatenates all text of the current element up to its own close tag. */
    private fun collectText(parser: XmlPullParser): String {
        val text = StringBuilder()
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                // Text from nested child elements is appended as well.
                XmlPullParser.TEXT -> text.append(parser.text)

                XmlPullParser.START_TAG -> depth++

                XmlPullParser.END_TAG -> depth--

                XmlPullParser.END_DOCUMENT -> throw IOException("Unexpected end of document inside <programme>")
            }
        }
        return text.toString()
    }

    private fun sniffGzip(input: InputStream): InputStream {
        val buffered = BufferedInputStream(input)
        // Reset replays the two sniffed bytes to whichever stream is returned; empty input reads
        // -1 and is treated as plain XML.
        buffered.mark(2)
        val first = buffered.read()
        val second = buffered.read()
        buffered.reset()
        return if (first == 0x1f && second == 0x8b) GZIPInputStream(buffered) else buffered
    }

    private data class RawProgramme(
        val channelId: String,
        val startMs: Long,
        val endMs: Long?,
        val title: String,
        val description: String?,
    ) {
        fun toProgramme(endMs: Long) = XmltvProgramme(
            channelId = channelId,
            startMs = startMs,
            endMs = endMs,
            title = title,
            description = description,
        )
    }
}
