/*
 * Builds the low-memory opt-out log text, reading the session's customSessionId only when invoked.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class OptOutLogMessage(private val sessionReplay: SessionReplayInternal) : () -> String {
    override fun invoke(): String {
        return "Opting session(${sessionReplay.customSessionId}) out of recording due to low memory"
    }
}
