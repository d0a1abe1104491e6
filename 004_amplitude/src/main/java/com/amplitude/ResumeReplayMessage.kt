/*
 * Singleton function returning a fixed message about leaving the low-memory state and resuming
 * session replay.
 */
package com.amplitude

internal object ResumeReplayMessage : Function0<String> {
    override fun invoke(): String {
        return "No longer in low memory state, resuming session replay"
    }
}
