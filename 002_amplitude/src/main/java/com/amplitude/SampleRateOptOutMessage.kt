/*
 * Reports the sampling opt-out and reads customSessionId from the session replay object when
 * invoked rather than at construction, so the text shows the id current at logging time.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class SampleRateOptOutMessage(
    private val sessionReplay: SessionReplayInternal
) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Opting session ${sessionReplay.customSessionId} out of recording due to sample rate."
    }
}
