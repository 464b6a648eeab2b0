/*
 * Maps a list index to its tile's content type; out-of-range indices throw.
 */
package com.welrolin.tv.ui.screens.home

class RecordingsRailContentType(
    private val contentType: (RecordingTile) -> Any?,
    private val items: List<RecordingTile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
