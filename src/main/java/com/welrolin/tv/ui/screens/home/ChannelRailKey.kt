/*
 * Maps an index to a key by applying the key function to items[index].
 */
package com.welrolin.tv.ui.screens.home

import com.welrolin.tv.data.db.ChannelEntity

private class ChannelRailKey(
    private val key: (ChannelEntity) -> Any,
    private val items: List<ChannelEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
