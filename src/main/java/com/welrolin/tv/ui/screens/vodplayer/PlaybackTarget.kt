/*
 * Groups a profile id, an item type and key, and a URL into one value.
 */
package com.welrolin.tv.ui.screens.vodplayer

internal data class PlaybackTarget(
    val profileId: Long,
    val itemType: String,
    val itemKey: String,
    val url: String,
)
