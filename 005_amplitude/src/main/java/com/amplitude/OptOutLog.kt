/*
 * Builds, when invoked, a log message naming the custom session id that is being opted out of
 * recording by config.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class OptOutLog(private val session: SessionReplayInternal) : () -> String {
    override fun invoke() = optOutMessage()

    private fun optOutMessage() = "Opting session(${session.customSessionId}) out of recording due to optOut config."
}
