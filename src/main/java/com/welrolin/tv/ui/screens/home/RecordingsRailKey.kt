/*
 * Maps a list index to its tile's key; out-of-range indices throw.
 */
package com.welrolin.tv.ui.screens.home

class RecordingsRailKey(
    private val key: (RecordingTile) -> Any,
    private val items: List<RecordingTile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
