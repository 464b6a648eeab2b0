/*
 * Pairs one channel with a list of programmes, forming one entry of GuideData's rows.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProgrammeEntity

data class GuideRow(
    val channel: ChannelEntity,
    val programmes: List<ProgrammeEntity>,
)
