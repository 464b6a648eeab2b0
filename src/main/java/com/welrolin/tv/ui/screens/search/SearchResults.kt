/*
 * Groups one search's matches into channels, programme hits, movies and series; isEmpty is true
 * only when all four lists are empty, and EMPTY is a shared instance that holds none.
 */
package com.welrolin.tv.ui.screens.search

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.search.SearchMapping

/** One search run's matches, by section. */
data class SearchResults(
    val channels: List<ChannelEntity>,
    val programmeHits: List<SearchMapping.ProgrammeHit>,
    val movies: List<MovieEntity>,
    val series: List<SeriesEntity>,
) {
    fun isEmpty(): Boolean = channels.isEmpty() && programmeHits.isEmpty() && movies.isEmpty() && series.isEmpty()

    companion object {
        val EMPTY = SearchResults(emptyList(), emptyList(), emptyList(), emptyList())
    }
}
