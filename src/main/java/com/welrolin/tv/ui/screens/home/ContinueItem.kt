package com.welrolin.tv.ui.screens.home

/** An item on the Home "continue" row; [navRoute] opens it. */
data class ContinueItem(
    val kind: String, // item type name: CHANNEL | MOVIE | EPISODE
    val itemKey: String,
    val title: String,
    val imageUrl: String?,
    val progressFraction: Float?, // null for live channels (no duration)
    val navRoute: String,
)
