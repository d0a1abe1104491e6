/*
 * On invoke, builds log text saying the replay's customSessionId session is opted out of recording
 * due to low memory.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class LowMemoryOptOutMessage(
    private val replay: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "Opting session(${replay.customSessionId}) out of recording due to low memory"
}
