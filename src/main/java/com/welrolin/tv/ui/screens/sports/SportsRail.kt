package com.welrolin.tv.ui.screens.sports

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ChannelEntity

/** One sports category rail: its category row and its channels. */
data class SportsRail(
    val category: CategoryEntity,
    val channels: List<ChannelEntity>,
)
