package com.welrolin.tv.ui.screens.series

/** An episode fetch indicator, distinct from the content load. */
sealed interface EpisodesFetchState {
    data object Idle : EpisodesFetchState
    data object LoadingFirst : EpisodesFetchState
    data object Refreshing : EpisodesFetchState
    /**
     * Failed carries only a message; series content state is unaffected.
     */
    data class Failed(val message: String) : EpisodesFetchState
}
