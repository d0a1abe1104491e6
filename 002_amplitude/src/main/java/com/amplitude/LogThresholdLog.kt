/*
 * Builds the message for a dropped log, reading the current count threshold from session replay's
 * record log options.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class LogThresholdLog(
    private val sessionReplay: SessionReplayInternal,
) {
    fun buildMessage(): String {
        return "Log count threshold (${sessionReplay.recordLogOptions.logCountThreshold}) reached, skipping log"
    }
}
