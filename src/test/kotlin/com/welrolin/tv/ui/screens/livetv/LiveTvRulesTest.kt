package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProgrammeEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The guide's time window, its row layout and the root OK latch. */
class LiveTvRulesTest {
    private val halfHour = 1_800_000L
    private val t2030 = 1_700_000_000_000L - Math.floorMod(1_700_000_000_000L, halfHour) // a half-hour mark

    @Test
    fun okPressTellsShortFromLongAndIgnoresAStrayRelease() {
        assertEquals(RootOkKeyAction.ARM, rootOkKeyAction(true, false, 0, false, false))
        assertEquals(RootOkKeyAction.FIRE_SHORT_PRESS, rootOkKeyAction(false, true, 0, true, false))
        // Held: the first repeat fires the long press once, later repeats are only consumed.
        assertEquals(RootOkKeyAction.FIRE_LONG_PRESS, rootOkKeyAction(true, false, 1, true, false))
        assertEquals(RootOkKeyAction.CONSUME, rootOkKeyAction(true, false, 2, true, true))
        assertEquals(RootOkKeyAction.RELEASE_AFTER_LONG_PRESS, rootOkKeyAction(false, true, 0, true, true))
        // A release whose press began before the screen (no arm) is not a click.
        assertEquals(RootOkKeyAction.IGNORE, rootOkKeyAction(false, true, 0, false, false))
    }

    @Test
    fun pagingStaysBetweenNowAndTheLastProgramme() {
        val now = t2030 + 17 * 60_000L
        assertEquals(t2030, floorToHalfHour(now))
        // Back before the current half hour is refused.
        assertEquals(t2030, clampGuideWindowStart(t2030 - halfHour, now, t2030 + 10 * halfHour))
        // Forward stops at the page that still shows the last programme's end (2 h 10 m ahead).
        val maxEnd = t2030 + 4 * halfHour + 10 * 60_000L
        assertEquals(t2030 + halfHour, clampGuideWindowStart(t2030 + 6 * halfHour, now, maxEnd))
        // With no programmes held there is nowhere to page to.
        assertEquals(t2030, clampGuideWindowStart(t2030 + halfHour, now, 0L))
    }

    @Test
    fun clockMovesTheWindowUnlessTheUserPagedIt() {
        val start = t2030
        val end = start + 4 * halfHour
        assertFalse(shouldAdvanceGuideWindow(start + 29 * 60_000L, start, end, false))
        assertTrue(shouldAdvanceGuideWindow(start + halfHour, start, end, false))
        assertFalse(shouldAdvanceGuideWindow(start + halfHour, start, end, true))
        assertTrue(shouldAdvanceGuideWindow(end, start, end, true))
        assertFalse(shouldAdvanceGuideWindow(start + halfHour, 0L, 4 * halfHour, false))
    }

    @Test
    fun rowSlotsClipToTheWindowAndKeepGaps() {
        fun p(startMin: Long, endMin: Long) =
            ProgrammeEntity(1L, "ch", t2030 + startMin * 60_000L, t2030 + endMin * 60_000L, "p$startMin", null)
        // 2 h over 480 dp is 4 dp a minute: one started before the window, a 30 m gap, one running past the end.
        val slots = guideRowSlots(listOf(p(60, 150), p(-30, 30)), t2030, t2030 + 4 * halfHour, 480)
        assertEquals(
            listOf(
                GuideRowSlot.Cell(p(-30, 30), 120),
                GuideRowSlot.Gap(120),
                GuideRowSlot.Cell(p(60, 150), 240),
            ),
            slots,
        )
    }
}
