/*
 * Builds, on each call, a message that the current customSessionId is opted out via
 * captureEnabled.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class CaptureDisabledMessage(
    private val internal: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String {
        return "Opting session(${internal.customSessionId}) out of recording due to captureEnabled config."
    }
}
