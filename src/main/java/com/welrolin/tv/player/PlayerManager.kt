package com.welrolin.tv.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Registry of live [PlayerController] instances.
 * Every controller is created through [acquire] and must be [PlayerLease.release]d — leaks
 * are observable via [activeLeaseCount], and [releaseAllFor] lets owners release every
 * player whose owner matches a prefix. Tile players are acquired with the
 * [TILE_OWNER_PREFIX] owner prefix.
 *
 * Method calls must come from the main thread (ExoPlayer requires it anyway), which keeps
 * the lifecycle lock-free; the lease list is still behind a [Synchronized] lock, and each
 * [PlayerLease] guards against double release with an [AtomicBoolean].
 */
@Singleton
class PlayerManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * Opaque ownership handle. Release is idempotent and unregisters from
     * [activeLeaseCount] *before* the underlying [PlayerController] is torn down, so a
     * count taken after a navigation pop never still includes that screen's player.
     */
    inner class PlayerLease(val owner: String) {
        /**
         * The controller is built with the lease. Options come from the owner string: an exact
         * match enables constant-bitrate seeking, and a prefix match enables fail-fast.
         */
        val controller: PlayerController = PlayerController(
            context = context,
            // VOD files are arbitrary containers (MP4/MKV/AVI); constant-bitrate seeking makes
            // AVI seeking feasible and harmless for the rest.
            constantBitrateSeeking = owner == OWNER_VOD_PLAYER,
            // Tiles fail fast on decoder errors instead of entering the retry ladder.
            failFastOnDecoderErrors = owner.startsWith(TILE_OWNER_PREFIX),
        )
        private val released = AtomicBoolean(false)
        /**
         * Incremented only after the compareAndSet succeeds, so it never exceeds 1.
         */
        private var releases = 0

        /** Number of times [release] actually tore the controller down. */
        internal val releaseCount: Int get() = releases

        /** True once [release] has run. */
        internal val isReleased: Boolean get() = released.get()

        /** Audio on/off for this lease's player. */
        var audioEnabled: Boolean = true
            set(value) {
                requireMainThread()
                // A released lease ignores changes and keeps its last value, because the player is
                // already gone.
                if (released.get()) return
                field = value
                // Track types the caller disabled earlier are kept, since this rebuilds the
                // current parameters.
                controller.player.trackSelectionParameters = controller.player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !value)
                    .build()
                // Mute the volume as well as disabling the audio tracks.
                controller.player.volume = if (value) 1f else 0f
            }

        fun release() {
            requireMainThread()
            // Only the first call passes; repeats return without touching the released player.
            if (!released.compareAndSet(false, true)) return
            releases++
            // Unregister before tearing the controller down so a count taken after a
            // navigation pop never still includes this screen's player.
            unregister(this)
            controller.release()
        }
    }

    fun acquire(owner: String): PlayerLease {
        requireMainThread()
        val lease = PlayerLease(owner)
        // Registered only after construction succeeds, so a throwing controller constructor leaves
        // no orphan entry.
        register(lease)
        return lease
    }

    /** Releases every player whose owner starts with [owner]. No-op when none match. */
    fun releaseAllFor(owner: String) {
        requireMainThread()
        // release() removes entries from leases, so iterating a copy avoids a
        // ConcurrentModificationException.
        snapshot().filter { it.owner.startsWith(owner) }.forEach { it.release() }
    }

    /**
     * Cancels pending retries on every live controller without releasing them.
     * No-op for controllers with no pending retry.
     */
    fun suspendAllRetries() {
        requireMainThread()
        // The copy lets the lock be released before any controller runs.
        snapshot().forEach { it.controller.suspendRetries() }
    }

    /** Number of live (unreleased) controllers. */
    @Synchronized
    fun activeLeaseCount(): Int = leases.size

    /**
     * register, unregister, snapshot and the count all lock this manager instance, so the list is
     * never seen mid-change.
     */
    @Synchronized
    private fun register(lease: PlayerLease) {
        leases.add(lease)
    }

    @Synchronized
    private fun unregister(lease: PlayerLease) {
        leases.remove(lease)
    }

    @Synchronized
    private fun snapshot(): List<PlayerLease> = leases.toList()

    private fun requireMainThread() {
        // Throws IllegalStateException when called from any other thread.
        check(Looper.myLooper() == Looper.getMainLooper()) { "PlayerManager must be used from the main thread" }
    }

    private val leases = mutableListOf<PlayerLease>()

    companion object {
        /** Lease owner for the Live TV controller. */
        const val OWNER_LIVE_TV = "livetv"

        /** Lease-owner prefix shared by all tile players; their controllers fail fast on decoder errors. */
        const val TILE_OWNER_PREFIX = "tile-"

        /** Lease owner for the VOD player; its controller uses constant-bitrate seeking. */
        const val OWNER_VOD_PLAYER = "vodplayer"
    }
}
