/*
 * Maps a list index to the key computed from that item.
 */
package com.welrolin.tv.ui.screens.livetv

internal class ItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
