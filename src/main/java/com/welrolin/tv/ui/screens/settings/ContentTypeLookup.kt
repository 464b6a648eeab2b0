/*
 * Looks up the content type of the list item at an index.
 */
package com.welrolin.tv.ui.screens.settings

class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
