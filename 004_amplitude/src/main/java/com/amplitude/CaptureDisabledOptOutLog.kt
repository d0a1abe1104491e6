/*
 * Builds the opt-out log line only when invoked, using the session's custom id at that moment.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Capture disabled log message factory.
 */
internal class CaptureDisabledOptOutLog(
    private val session: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String =
        "Opting session(${session.customSessionId}) out of recording due to captureEnabled config."
}
