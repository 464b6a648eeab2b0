package com.welrolin.tv.ui.screens.multiscreen

import androidx.media3.common.PlaybackException

/**
 * Pure, SDK-free layout policy for Multi-Screen: tile select actions, the D-pad focus map,
 * cell and row weights for an expanded tile, the audio-focus ordering across tile leases and
 * the decoder-exhaustion message. Unit-testable in isolation.
 */
internal object MultiScreenLayout {

    /** Grid columns for a given tile cap (cap 1 → full width, else two columns). */
    fun columnsFor(tileCap: Int): Int = if (tileCap >= 2) 2 else 1

    /**
     * What selecting a tile does: collapse an expanded tile, pick a stream for an unassigned
     * one, retry a retryable error, otherwise expand.
     */
    fun selectAction(expanded: Boolean, assigned: Boolean, retryableError: Boolean): TileSelectAction = when {
        // The order decides precedence. An expanded tile always collapses, even when unassigned or
        // failed, and an unassigned tile picks a stream before any retry.
        expanded -> TileSelectAction.COLLAPSE
        !assigned -> TileSelectAction.PICK
        retryableError -> TileSelectAction.RETRY
        else -> TileSelectAction.EXPAND
    }

    /**
     * Weight for a cell given the current expanded index. When a tile is expanded every
     * other cell collapses to [HIDDEN_WEIGHT] but stays composed; otherwise every cell
     * weighs 1.
     */
    fun cellWeight(index: Int, expandedIndex: Int?): Float =
        if (expandedIndex == null || expandedIndex == index) 1f else HIDDEN_WEIGHT

    /**
     * Row counterpart of [cellWeight]: the row containing the expanded index keeps full weight,
     * every other row collapses to [HIDDEN_WEIGHT], and with no expanded index every row weighs 1.
     */
    fun rowWeight(rowIndex: Int, expandedIndex: Int?, columns: Int): Float =
        if (expandedIndex == null || expandedIndex / columns == rowIndex) 1f else HIDDEN_WEIGHT

    /**
     * The D-pad's intended next tile for [current] on [tileCap] tiles, or [current] when
     * the move leaves the grid or lands on a missing cell.
     */
    fun nextFocus(current: Int, move: TileMove, tileCap: Int): Int {
        val columns = columnsFor(tileCap)
        // Ceiling division: a cap of 3 with two columns gives two rows, and the second row holds
        // only index 2.
        val rows = (tileCap + columns - 1) / columns
        val row = current / columns
        val col = current % columns
        val nextRow = when (move) {
            TileMove.UP -> row - 1
            TileMove.DOWN -> row + 1
            TileMove.LEFT, TileMove.RIGHT -> row
        }
        val nextCol = when (move) {
            TileMove.LEFT -> col - 1
            TileMove.RIGHT -> col + 1
            TileMove.UP, TileMove.DOWN -> col
        }
        if (nextRow !in 0 until rows || nextCol !in 0 until columns) return current
        val next = nextRow * columns + nextCol
        // With a cap of 3, DOWN from index 1 reaches 3. That cell is inside the 2×2 grid but past
        // the cap, so focus stays at 1.
        return if (next in 0 until tileCap) next else current
    }

    /** True on API 23 and above, where hidden tile surfaces are detached. */
    fun detachHiddenSurfaces(sdkInt: Int): Boolean = sdkInt >= 23

    /**
     * The ordered audio operations a change of the audible tile implies: disable [previous]
     * first, then enable [next]. Empty when nothing changes.
     */
    fun audioFocusOps(previous: Int?, next: Int): List<Pair<Int, Boolean>> = when {
        // Emitting nothing when the tile is unchanged avoids toggling its audio. Disabling before
        // enabling means two tiles are never enabled together.
        previous == next -> emptyList()
        previous == null -> listOf(next to true)
        else -> listOf(previous to false, next to true)
    }

    /**
     * The re-assert set for the audible tile: disable every other tile below [tileCount],
     * then enable [enabledIndex] last.
     */
    fun audioReassertOps(tileCount: Int, enabledIndex: Int): List<Pair<Int, Boolean>> =
        (0 until tileCount).filter { it != enabledIndex }.map { it to false } + (enabledIndex to true)

    /** Player error codes treated as the device running out of decoders. */
    private val DECODER_ERROR_CODES = setOf(
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
    )

    /**
     * The tile's message for [errorCode] when it is one of the decoder error codes, the error
     * is not [retryable] and two or more leases are active; otherwise null.
     */
    fun decoderExhaustionMessage(
        errorCode: Int?,
        retryable: Boolean,
        activeLeaseCount: Int,
    ): String? {
        // A single active lease never gets this message, whatever the code; retryable errors are
        // excluded too.
        if (retryable || activeLeaseCount < 2) return null
        // A null code never matches.
        return if (errorCode != null && errorCode in DECODER_ERROR_CODES) {
            DECODER_EXHAUSTED_MESSAGE
        } else {
            null
        }
    }

    /** Weight that effectively hides a collapsed cell while keeping it composed. */
    const val HIDDEN_WEIGHT = 0.001f

    /** Persistent controls hint beneath the grid. */
    const val TILE_HINT = "OK expands · hold OK to close"

    /** Decoder-exhaustion tile message. */
    const val DECODER_EXHAUSTED_MESSAGE = "This device can't decode another stream — close a tile"
}
