/*
 * Maps an index to a key computed from that list item alone.
 */
package com.welrolin.tv.ui.screens.multiscreen

class ItemKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) {
    operator fun invoke(index: Int): Any? = key(items[index])
}
