/*
 * Builds a log line saying the session is opted out because recording stopped. The custom session
 * id is read each time the message is built, not at construction.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class OptOutMessage(private val sessionReplay: SessionReplayInternal) : () -> String {
    override fun invoke(): String {
        val sessionId = sessionReplay.customSessionId
        return "Opting session($sessionId) out of recording due to recording being stopped"
    }
}
