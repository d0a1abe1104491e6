/*
 * A lazy log message that reads the threshold from the session replay's log options when invoked,
 * not when constructed.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Message factory for log threshold logging.
 */
internal class LogThresholdMessage(
    private val sessionReplay: SessionReplayInternal
) : () -> String {
    override fun invoke(): String = logMessage()

    fun logMessage(): String =
        "Log count threshold (${sessionReplay.recordLogOptions.logCountThreshold}) reached, skipping log"
}
