package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Message emitted when a session opts out of recording due to the sample rate.
 */
internal class SampleRateOptOutMessage(private val internal: SessionReplayInternal) : () -> String {
    override fun invoke(): String {
        // Reads customSessionId when the message is built, not when it is created.
        return "Opting session ${internal.customSessionId} out of recording due to sample rate."
    }

}
