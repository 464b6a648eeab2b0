package com.welrolin.tv.ui.screens.multiscreen

// Default content type for indexed items: the item is read, but no type is reported.
class IndexedContentTypeLookup(
    private val items: List<Any>,
) {
    operator fun invoke(index: Int): Any? {
        // The item is read only so that an out-of-range index still throws.
        items[index]
        return null
    }
}
