/*
 * Defines one shared lambda for grid items that passes "Series" to FavoritesSectionHeader.
 */
package com.welrolin.tv.ui.screens.favorites

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

val seriesSectionHeader: @Composable LazyGridItemScope.() -> Unit = { FavoritesSectionHeader("Series") }
