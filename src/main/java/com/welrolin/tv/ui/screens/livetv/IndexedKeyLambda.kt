/*
 * Maps a list index to a key built from the index and its item.
 */
package com.welrolin.tv.ui.screens.livetv

internal class IndexedKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
