/*
 * Builds a message about skipping a log only when called, reading the current logCountThreshold
 * from the session replay's record-log options at that moment.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class LogCountThresholdMessage(
    private val sessionReplay: SessionReplayInternal
) : Function0<String> {
    override fun invoke(): String {
        return "Log count threshold (${sessionReplay.recordLogOptions.logCountThreshold}) reached, skipping log"
    }
}
