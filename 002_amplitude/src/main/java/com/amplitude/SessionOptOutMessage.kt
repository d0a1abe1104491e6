package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Log message for opting the current custom session out of recording.
 */
private class SessionOptOutMessage(internal: SessionReplayInternal) : () -> String {
    val internal: SessionReplayInternal = internal

    fun `describe`(): String {
        // Reads the session ID at message time, not at construction.
        return "Opting session(" + internal.customSessionId + ") out of recording due to recording being stopped"
    }

    override fun invoke(): String {
        return `describe`()
    }
}
