package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * A function class that builds the opt-out message
 * Implementation of Function0<String> to access sessionReplay
 */
internal class OptOutLog(
    private val sessionReplay: SessionReplayInternal
) : Function0<String> {
    /**
     * The custom session id is read when the message is built, not at construction.
     */
    override fun invoke(): String = "Opting session(${sessionReplay.customSessionId}) out of recording due to optOut config."
}
