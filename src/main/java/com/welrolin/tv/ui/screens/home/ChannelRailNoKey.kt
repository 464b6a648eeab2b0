/*
 * Returns null for every channel, ignoring the channel passed in.
 */
package com.welrolin.tv.ui.screens.home

import com.welrolin.tv.data.db.ChannelEntity

private object ChannelRailNoKey : (ChannelEntity) -> Any? {
    override fun invoke(item: ChannelEntity): Any? = null
}
