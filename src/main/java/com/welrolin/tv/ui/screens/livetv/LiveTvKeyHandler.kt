/*
 * Each key event becomes either a view-model call plus true (handled) or false (left for other
 * handlers). The OK key is decided across several events, because its flags live in the shared
 * okPress object and persist between calls. Every other key maps to one action on a single
 * key-down.
 */
package com.welrolin.tv.ui.screens.livetv

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.player.PlayerUiState

/**
 * Root key handler of the live-TV screen. Does nothing while the guide or the
 * record sheet is open. OK/Enter goes through [rootOkKeyAction] to tell a short
 * press (retry on error, resume when paused, otherwise open the guide) from a
 * long press (open the record sheet). Other keys act on key-down only: zap,
 * guide, play/pause, channel digits and record.
 */
internal class LiveTvKeyHandler(
    private val okPress: OkPressState,
    private val vm: LiveTvViewModel,
    private val guideOpenState: State<Boolean>,
    private val recordSheetChannelState: State<ChannelEntity?>,
    private val playerState: State<PlayerUiState>,
    private val pausedState: State<Boolean>,
) : ((KeyEvent) -> Boolean) {

    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Returning false here leaves keys to the guide or the record sheet, and the okPress flags
        // stay as they were.
        if (guideOpenState.value || recordSheetChannelState.value != null) return false
        return when {
            event.key == Key.DirectionCenter || event.key == Key.Enter -> {
                // The key type, the native repeat count and both press flags together select one
                // action; the flags change only in the branches below.
                val action = rootOkKeyAction(
                    isKeyDown = event.type == KeyEventType.KeyDown,
                    isKeyUp = event.type == KeyEventType.KeyUp,
                    repeatCount = native.repeatCount,
                    armed = okPress.armed,
                    longPressFired = okPress.longPressFired,
                )
                when (action) {
                    RootOkKeyAction.ARM -> {
                        // Clearing longPressFired on arm keeps a new press from inheriting the
                        // previous press's long-press result.
                        okPress.armed = true; okPress.longPressFired = false; true
                    }
                    RootOkKeyAction.CONSUME -> true
                    RootOkKeyAction.FIRE_LONG_PRESS -> {
                        // This is set before the sheet opens so that the later key-up counts as
                        // the release of a long press, not as a short press.
                        okPress.longPressFired = true
                        vm.openRecordSheet(); true
                    }
                    RootOkKeyAction.RELEASE_AFTER_LONG_PRESS -> {
                        okPress.armed = false; okPress.longPressFired = false; true
                    }
                    RootOkKeyAction.FIRE_SHORT_PRESS -> {
                        okPress.armed = false; okPress.longPressFired = false
                        // Error is checked first, so a player that is both in error and paused
                        // gets a retry, not a resume.
                        when {
                            playerState.value is PlayerUiState.Error -> vm.retry()
                            pausedState.value -> vm.togglePause()
                            else -> { vm.cancelDigitEntry(); vm.openGuide() }
                        }
                        true
                    }
                    RootOkKeyAction.IGNORE -> false
                }
            }
            // Key-up events fall through to false, while auto-repeated key-downs still match, so
            // holding Up or a channel key repeats the zap.
            event.type == KeyEventType.KeyDown -> {
                val code = native.keyCode
                when {
                    event.key == Key.DirectionUp -> { vm.zap(+1); true }
                    code == android.view.KeyEvent.KEYCODE_CHANNEL_UP -> { vm.zap(+1); true }
                    code == android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> { vm.zap(-1); true }
                    // Down does what a short OK press does when nothing is wrong: it drops any
                    // pending digit entry, then opens the guide.
                    event.key == Key.DirectionDown -> { vm.cancelDigitEntry(); vm.openGuide(); true }
                    code == android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                        code == android.view.KeyEvent.KEYCODE_MEDIA_PAUSE ||
                        code == android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> { vm.togglePause(); true }
                    code in android.view.KeyEvent.KEYCODE_0..android.view.KeyEvent.KEYCODE_9 -> {
                        // The digit keycodes are consecutive, so subtracting KEYCODE_0 gives the
                        // digit; for example, KEYCODE_7 passes 7.
                        vm.digit(code - android.view.KeyEvent.KEYCODE_0); true
                    }
                    code == android.view.KeyEvent.KEYCODE_MEDIA_RECORD -> { vm.openRecordSheet(); true }
                    else -> false
                }
            }
            else -> false
        }
    }
}
