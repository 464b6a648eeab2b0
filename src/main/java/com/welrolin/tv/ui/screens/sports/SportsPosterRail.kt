package com.welrolin.tv.ui.screens.sports

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.SportsMovie

/** A sports category's poster rail: its category row and its movies. */
data class SportsPosterRail(
    val category: CategoryEntity,
    val movies: List<SportsMovie>,
)
