/*
 * Adapts an item-based content-type function to lookup by index over a fixed list.
 */
package com.welrolin.tv.ui.screens.multiscreen

class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
