/*
 * On each invoke, builds log text saying the replay's customSessionId session is opted out of
 * recording by captureEnabled config.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class CaptureDisabledMessage(
    private val replay: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String =
        "Opting session(${replay.customSessionId}) out of recording due to captureEnabled config."
}
