package com.welrolin.tv.ui.screens.series

import com.welrolin.tv.data.db.SeriesEntity

/** The series-detail load states, independent of the per-season episode fetch. */
sealed interface SeriesDetailState {
    data object Loading : SeriesDetailState
    data class Ready(val series: SeriesEntity) : SeriesDetailState
    /**
     * Missing carries a message instead of a series entity.
     */
    data class Missing(val message: String) : SeriesDetailState
}
