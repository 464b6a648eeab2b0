/*
 * Maps an index to a content type by applying contentType to items[index].
 */
package com.welrolin.tv.ui.screens.home

private class ContinueRailContentType(
    private val contentType: (ContinueItem) -> Any?,
    private val items: List<ContinueItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
