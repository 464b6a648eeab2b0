/*
 * Names four outcomes of selecting a tile: collapse, pick, retry or expand.
 */
package com.welrolin.tv.ui.screens.multiscreen

enum class TileSelectAction { COLLAPSE, PICK, RETRY, EXPAND }
