package com.welrolin.tv.ui.screens.movies

/** The on-open fetch of a movie's full details (plot, year), apart from the catalogue lookup. */
sealed interface DetailEnrichState {
    data object Idle : DetailEnrichState
    data object Loading : DetailEnrichState
    data class Failed(val message: String) : DetailEnrichState
}
