/*
 * Starts session replay under startMutex, doing nothing if it is already started. It attaches
 * listeners, marks the replay as started, syncs Compose capture and then submits a snapshot.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

class StartSessionReplayLambda(private val replay: SessionReplayInternal) {
    suspend operator fun invoke() {
        replay.startMutex.withLock {
            if (!replay.isStarted.get()) {
                replay.sessionReplayLogger.debug("starting...")
                replay.attachAllListeners()
                replay.isStarted.set(true)
                replay.syncComposeCaptureState()
                // compareAndSet lets the diagnostics snapshot be logged only once, even when
                // replay is stopped and started again.
                if (replay.diagnosticsSent.compareAndSet(false, true)) {
                    replay.logDiagnosticsSnapshot()
                }
                replay.submitSnapshot()
            }
        }
    }
}
