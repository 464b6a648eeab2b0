/*
 * Names the four directions in which a tile can be moved: left, right, up and down.
 */
package com.welrolin.tv.ui.screens.multiscreen

enum class TileMove { LEFT, RIGHT, UP, DOWN }
