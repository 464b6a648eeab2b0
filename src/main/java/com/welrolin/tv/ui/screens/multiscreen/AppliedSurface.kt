package com.welrolin.tv.ui.screens.multiscreen

import com.welrolin.tv.player.PlayerManager

/**
 * The lease + attached-surface bookkeeping for one tile.
 */
internal class AppliedSurface {
    /**
     * Null while the tile holds no lease. attached records separately whether the tile's surface
     * is attached.
     */
    var lease: PlayerManager.PlayerLease? = null
    var attached: Boolean = false
}
