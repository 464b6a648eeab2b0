package com.welrolin.tv.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Transient UI feedback surface: a short-lived, auto-dismissing message
 * exposed as a plain [StateFlow]. Screens observe [message] and render their
 * own inline surface.
 *
 * [show] replaces any previous in-flight message rather than queueing behind
 * it.
 */
class TransientNoticeState {
    private val _message = MutableStateFlow<String?>(null)
    /**
     * Exposed as a read-only view so that only show and clear can change the message.
     */
    val message: StateFlow<String?> = _message

    private var expiryJob: Job? = null

    /**
     * Shows [text] for 5 seconds, cancelling any still-pending expiry from a
     * previous [show] call so only the most recent message's timer applies.
     */
    fun show(scope: CoroutineScope, text: String) {
        _message.value = text
        // Without this cancel, an earlier timer could clear the newer text before its own five
        // seconds ran out.
        expiryJob?.cancel()
        expiryJob = scope.launch {
            delay(TRANSIENT_NOTICE_MS)
            _message.value = null
        }
    }

    fun clear() {
        expiryJob?.cancel()
        expiryJob = null
        _message.value = null
    }
}
