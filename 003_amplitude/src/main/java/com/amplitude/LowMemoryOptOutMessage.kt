/*
 * Builds, only when invoked as a () -> String, the log text saying a session is opted out of
 * recording for low memory.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class LowMemoryOptOutMessage(val session: SessionReplayInternal) : () -> String {
    private fun describe(): String {
        return "Opting session(${session.customSessionId}) out of recording due to low memory"
    }

    override fun invoke(): String {
        return describe()
    }
}
