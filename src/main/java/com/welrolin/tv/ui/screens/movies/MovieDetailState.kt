package com.welrolin.tv.ui.screens.movies

import com.welrolin.tv.data.db.MovieEntity

/**
 * Resolved state for the movie detail route. The movie is looked up from the persisted
 * catalogue as a [MovieEntity]; a movie that cannot be found is [Missing].
 */
sealed interface MovieDetailState {

    /** Catalogue lookup in progress. */
    data object Loading : MovieDetailState

    /** The movie is no longer in the catalogue. */
    data class Missing(val message: String) : MovieDetailState

    /** The matched movie, ready to render. */
    data class Ready(val movie: MovieEntity) : MovieDetailState
}
