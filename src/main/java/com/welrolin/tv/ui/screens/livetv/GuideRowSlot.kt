package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProgrammeEntity

/**
 * A renderable slot on one row's time axis: a programme cell or an empty gap.
 */
sealed interface GuideRowSlot {
    val widthDp: Int

    data class Cell(val programme: ProgrammeEntity, override val widthDp: Int) : GuideRowSlot

    /**
     * Takes up width without a programme so later cells keep their positions.
     */
    data class Gap(override val widthDp: Int) : GuideRowSlot
}
