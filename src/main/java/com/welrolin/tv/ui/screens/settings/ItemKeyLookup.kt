/*
 * Looks up the key computed for the list item at an index.
 */
package com.welrolin.tv.ui.screens.settings

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
