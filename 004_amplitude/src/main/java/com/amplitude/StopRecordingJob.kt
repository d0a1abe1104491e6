/*
 * Stops recording by clearing the stored session replay properties, then marking replay state
 * inactive while holding that state's lock.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StopRecordingJob(private val sessionReplay: SessionReplayInternal) {
    fun run() {
        sessionReplay.storage.clearSessionReplayProperties()
        synchronized(sessionReplay.replayState) {
            sessionReplay.replayState.active = false
        }
    }
}
