/*
 * Turns an index into a key by passing both the index and its item to the key function.
 */
package com.welrolin.tv.ui.screens.multiscreen

class IndexedKeyLookup(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
