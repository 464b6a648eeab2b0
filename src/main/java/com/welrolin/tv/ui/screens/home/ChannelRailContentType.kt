/*
 * Maps an index to a content type by applying the given function to items[index].
 */
package com.welrolin.tv.ui.screens.home

import com.welrolin.tv.data.db.ChannelEntity

private class ChannelRailContentType(
    private val contentType: (ChannelEntity) -> Any?,
    private val items: List<ChannelEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
