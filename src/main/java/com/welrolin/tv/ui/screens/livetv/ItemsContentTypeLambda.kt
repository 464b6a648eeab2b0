/*
 * Maps a list index to the content type of the item there.
 */
package com.welrolin.tv.ui.screens.livetv

internal class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
