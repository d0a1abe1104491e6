/*
 * Builds the low-memory opt-out log line when invoked, using the session's custom id at that
 * moment.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Low memory log message factory.
 */
internal class LowMemoryOptOutLog(
    private val session: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String = "Opting session(${session.customSessionId}) out of recording due to low memory"
}
