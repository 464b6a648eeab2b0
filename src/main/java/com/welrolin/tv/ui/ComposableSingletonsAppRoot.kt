package com.welrolin.tv.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.welrolin.tv.ui.screens.livetv.LiveTvScreen
import com.welrolin.tv.ui.screens.multiscreen.MultiScreenScreen
import com.welrolin.tv.ui.screens.vodplayer.VodPlayerScreen

/**
 * Each destination body ignores the NavBackStackEntry argument, so these screens take no route
 * arguments.
 */
object `ComposableSingletons$AppRootKt` {

  internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreen()
  }

  internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodPlayerScreen()
  }

  internal val lambda_3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MultiScreenScreen()
  }
}
