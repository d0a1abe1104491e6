/*
 * When invoked, builds the log text saying that the current custom session is opted out because
 * recording stopped.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class SessionOptOutLog(
    private val sessionReplay: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String = describeOptOut()

    internal fun describeOptOut(): String =
        "Opting session(${sessionReplay.customSessionId}) out of recording due to recording being stopped"
}
