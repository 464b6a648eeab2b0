package com.welrolin.tv.ui.screens.livetv

/**
 * Gives every index a null content type, so all items share one.
 */
internal class IndexedContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Reads the item only for its index check; items have no content type.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
