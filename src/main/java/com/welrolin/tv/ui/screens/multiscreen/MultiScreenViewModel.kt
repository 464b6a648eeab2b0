package com.welrolin.tv.ui.screens.multiscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.player.DeviceCapabilities
import com.welrolin.tv.player.PlayerManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Per-tile state + playback wiring for the Multi-Screen grid.
 * It directs the shared [PlayerManager] pool directly (acquire/release scoped
 * per tile id), so a tile's video follows the tile composable: leaving the screen
 * onClears the ViewModel and releases every tile.
 *
 * Covers [assignChannel] (reuse the tile's lease if already assigned, else acquire one),
 * focus via the pure [MultiScreenLayout] model (which moves the audible tile), the D-pad
 * layer (focus, [zapFocused], pause, [onSelect]/[onSelectLong], and the
 * [pickerTile]/[pickerChannels] channel picker fed by the content database), the
 * single-tile [expandedTile], and the [releaseTiles]/[retuneRetained] helpers for
 * backgrounding. Audio follows focus.
 */
@HiltViewModel
@OptIn(ExperimentalCoroutinesApi::class)
class MultiScreenViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    private val contentDao: ContentDao,
    private val playerManager: PlayerManager,
    deviceCapabilities: DeviceCapabilities,
) : ViewModel() {

    // Device-constrained tile count.
    val tileCap: Int = deviceCapabilities.tileCap

    val activeProfile: StateFlow<ProfileEntity?> = profileRepository.observeActiveProfile()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val categories: StateFlow<List<CategoryEntity>> = activeProfile
        .filterNotNull()
        .flatMapLatest { contentDao.observeCategories(it.id) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * One tile per device slot, so valid indexes run from 0 to tileCap - 1.
     */
    private val _tiles = MutableStateFlow(List(tileCap) { TileState() })
    val tiles: StateFlow<List<TileState>> = _tiles

    private val _focusedTile = MutableStateFlow(0)
    val focusedTile: StateFlow<Int> = _focusedTile

    // Single-tile expand (null = grid shown). Only ever one tile expanded.
    private val _expandedTile = MutableStateFlow<Int?>(null)
    val expandedTile: StateFlow<Int?> = _expandedTile

    // Channel picker for a tile (null = closed). The category key drives the
    // channel list shown in the picker.
    private val _pickerTile = MutableStateFlow<Int?>(null)
    val pickerTile: StateFlow<Int?> = _pickerTile
    val pickerCategoryKey = MutableStateFlow<String?>(null)
    /**
     * A null key gives an empty list, without querying the database.
     */
    val pickerChannels: StateFlow<List<ChannelEntity>> =
        combine(activeProfile.filterNotNull(), pickerCategoryKey) { profile, key -> profile.id to key }
            .flatMapLatest { (profileId, key) ->
                if (key == null) flowOf(emptyList()) else contentDao.observeChannels(profileId, key)
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private var zapJob: Job? = null

    // Auto-select the first category once loaded; channels repopulate automatically.
    init {
        viewModelScope.launch {
            // The key is set only while it is null, so later category updates never override the
            // user's picked category. An empty first list leaves it null until a non-empty list
            // arrives.
            categories.collect { cats ->
                if (pickerCategoryKey.value == null) pickerCategoryKey.value = cats.firstOrNull()?.key
            }
        }
    }

    /** Programmatic focus change. Moves audio to the newly focused tile; its previous
     *  tile keeps its lease/video but loses audio (audio follows focus). */
    fun focusTile(index: Int) {
        val previous = _focusedTile.value
        // Refocusing the same tile leaves audio alone.
        if (previous == index) return
        _focusedTile.value = index
        // Each op pairs a tile index with its audio flag. getOrNull skips indexes outside the
        // grid, and empty tiles have no lease to change.
        MultiScreenLayout.audioFocusOps(previous, index).forEach { (i, enabled) ->
            _tiles.value.getOrNull(i)?.lease?.let { it.audioEnabled = enabled }
        }
    }

    /** D-pad directional focus, via the pure [MultiScreenLayout] model. */
    fun moveFocus(move: TileMove) {
        focusTile(MultiScreenLayout.nextFocus(_focusedTile.value, move, tileCap))
    }

    /** Assign [channel] to tile [index]. An already-assigned tile retunes its retained
     *  lease; a new tile acquires one. Audio follows focus. */
    fun assignChannel(index: Int, channel: ChannelEntity) {
        val current = _tiles.value.toMutableList()
        val existing = current.getOrNull(index) ?: return
        // A tile that already holds a lease retunes it, so reassigning a tile never takes a second
        // player from the pool.
        val lease = existing.lease ?: playerManager.acquire(owner = "tile-$index")
        // Only the focused tile is audible, even if it was just assigned.
        lease.audioEnabled = index == _focusedTile.value
        current[index] = existing.copy(lease = lease, channel = channel, paused = false)
        // Tile state is published before playback starts.
        _tiles.value = current
        lease.controller.play(channel.streamUrl)
        // Zapping goes through here as well, so it also closes any open picker.
        closePicker()
    }

    /** D-pad pause/resume on the focused tile (its player stays hot; not a full release). */
    fun toggleFocusedPause() {
        val index = _focusedTile.value
        val current = _tiles.value.toMutableList()
        val tile = current.getOrNull(index) ?: return
        val lease = tile.lease ?: return
        // The player stays held either way. Only its playback is toggled.
        if (tile.paused) lease.controller.player.play() else lease.controller.player.pause()
        current[index] = tile.copy(paused = !tile.paused)
        _tiles.value = current
    }

    /** Zap the focused tile to the next/prev channel in its category. No-op for an
     *  empty tile. */
    fun zapFocused(direction: Int) {
        val index = _focusedTile.value
        val channel = _tiles.value.getOrNull(index)?.channel ?: return
        // Only the most recent zap resolves, so quick repeated presses do not retune the tile
        // several times.
        zapJob?.cancel()
        zapJob = viewModelScope.launch {
            // Takes one snapshot of the category list rather than following it.
            val channels = contentDao.observeChannels(channel.profileId, channel.categoryKey).first()
            if (channels.isEmpty()) return@launch
            // Re-read the tile at resolution time, not launch time, so a tile whose
            // lease was torn down meanwhile is not retuned.
            val stillAssigned = _tiles.value.getOrNull(index)?.lease != null
            if (!stillAssigned) return@launch
            val pos = channels.indexOfFirst { it.id == channel.id }
            // The current channel may have left its category since it was tuned, so zapping then
            // starts again at the first channel.
            val next = if (pos < 0) channels.first()
            else channels[(pos + direction + channels.size) % channels.size]
            assignChannel(index, next)
        }
    }

    /** OK on the focused tile — the decision lives in the pure
     *  [MultiScreenLayout.selectAction]: collapse, open the picker, retry or expand. */
    fun onSelect() {
        val index = _focusedTile.value
        val tile = _tiles.value.getOrNull(index)
        // A tile without a lease is never treated as errored.
        val isErrored = tile?.lease?.let { isRetryableError(it.controller.state.value) } == true
        // OK on an errored populated tile re-tunes its retained lease — the recovery
        // path that otherwise requires clearing the tile and re-picking.
        when (MultiScreenLayout.selectAction(_expandedTile.value != null, tile?.channel != null, isErrored)) {
            TileSelectAction.COLLAPSE -> collapse()
            TileSelectAction.PICK -> openPicker(index)
            TileSelectAction.RETRY -> retryTile(index)
            TileSelectAction.EXPAND -> toggleExpand(index)
        }
    }

    /** Re-play the tile's retained stream after an error, without tearing the lease
     *  down or losing the tile's audio/focus state. */
    fun retryTile(index: Int) {
        val tile = _tiles.value.getOrNull(index) ?: return
        val lease = tile.lease ?: return
        val channel = tile.channel ?: return
        lease.controller.play(channel.streamUrl)
    }

    /** Long OK on the focused tile clears it (a no-op for an already-empty tile). */
    fun onSelectLong() = clearTile(_focusedTile.value)

    /** Clear tile [index] back to empty, releasing only its scoped lease (never the whole
     *  `tile-` pool, so other tiles keep playing). No-op for an already-empty tile;
     *  collapses an expanded tile that is cleared. */
    fun clearTile(index: Int) {
        val current = _tiles.value.toMutableList()
        val tile = current.getOrNull(index) ?: return
        // An empty tile has nothing to release, and its state is not republished.
        if (tile.lease == null && tile.channel == null) return
        tile.lease?.release()
        current[index] = TileState()
        _tiles.value = current
        // A cleared tile cannot stay expanded, so the grid comes back.
        if (_expandedTile.value == index) _expandedTile.value = null
    }

    /** Toggle single-tile expand for [index]; focusing the expanded tile keeps it audible. */
    fun toggleExpand(index: Int) {
        if (_expandedTile.value == index) {
            collapse()
            return
        }
        // Focus moves first, so the expanded tile is also the focused one.
        focusTile(index)
        _expandedTile.value = index
        // Re-assert audio for every tile, not only when focus moved, so the expanded
        // tile is unmuted.
        MultiScreenLayout.audioReassertOps(_tiles.value.size, index).forEach { (i, enabled) ->
            _tiles.value.getOrNull(i)?.lease?.let { if (it.audioEnabled != enabled) it.audioEnabled = enabled }
        }
    }

    fun collapse() {
        _expandedTile.value = null
    }

    fun openPicker(index: Int) {
        _pickerTile.value = index
    }

    fun closePicker() {
        _pickerTile.value = null
    }

    fun selectPickerCategory(key: String) {
        pickerCategoryKey.value = key
    }

    /** The screen was backgrounded: release every tile lease but keep each tile's
     *  channel assignment, so a return can resume via [retuneRetained]. A full teardown
     *  goes through [onCleared]. */
    fun releaseTiles() {
        // Cancel an in-flight zap resolution so it cannot retune a tile against the
        // pool being torn down.
        zapJob?.cancel()
        zapJob = null
        // Each tile's owner is "tile-" plus its index, so this call is given the prefix they all
        // share.
        playerManager.releaseAllFor(owner = "tile-")
        // Channels are kept and only leases dropped, so [retuneRetained] can find tiles that have
        // a channel but no lease.
        _tiles.value = _tiles.value.map { it.copy(lease = null, paused = false) }
        _expandedTile.value = null
    }

    /** Re-acquire leases and re-tune every retained-channel tile, restoring the grid
     *  the user left. */
    fun retuneRetained() {
        val current = _tiles.value.toMutableList()
        current.forEachIndexed { index, tile ->
            val channel = tile.channel ?: return@forEachIndexed
            // Tiles that still hold a lease are skipped, so a repeated call acquires nothing new.
            if (tile.lease != null) return@forEachIndexed
            val lease = playerManager.acquire(owner = "tile-$index")
            lease.audioEnabled = index == _focusedTile.value
            current[index] = tile.copy(lease = lease, paused = false)
            lease.controller.play(channel.streamUrl)
        }
        // The grid is published once, after all tiles have been reacquired.
        _tiles.value = current
    }

    override fun onCleared() {
        // Every tile lease goes back to the shared pool when the screen is left. Channel
        // assignments die with the ViewModel.
        playerManager.releaseAllFor(owner = "tile-")
    }
}
