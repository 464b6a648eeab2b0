package com.welrolin.tv.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The rail's destinations, in rail order. Each route is the prefix of the routes AppRoot registers
 * for it, so the rail can highlight detail screens under their tab.
 */
enum class Screen(val route: String, val label: String, val icon: ImageVector) {
    Home("home", "Home", Icons.Filled.Home),
    LiveTv("livetv", "Live TV", Icons.Filled.LiveTv),
    Movies("movies", "Movies", Icons.Filled.Movie),
    Series("series", "Series", Icons.Filled.VideoLibrary),
    Favorites("favorites", "Favorites", Icons.Filled.Favorite),
    Sports("sports", "Sports", Icons.Filled.SportsSoccer),
    Search("search", "Search", Icons.Filled.Search),
    MultiScreen("multiscreen", "Multi-screen", Icons.Filled.GridView),
    Settings("settings", "Settings", Icons.Filled.Settings),
}
