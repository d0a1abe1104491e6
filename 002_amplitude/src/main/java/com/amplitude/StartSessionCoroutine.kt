/*
 * Starts session replay at most once, and never after shutdown. The mutex serialises concurrent
 * starts. Listeners are attached and features started before Compose capture is synced and the
 * first snapshot is submitted.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

class StartSessionCoroutine(
    private val sessionReplay: SessionReplayInternal,
) {
    suspend fun run() {
        sessionReplay.startMutex.withLock {
            if (sessionReplay.isShutdown.get()) {
                return
            }
            // getAndSet marks the replay started and reports an earlier start in one atomic step.
            if (sessionReplay.isStarted.getAndSet(true)) {
                // Guard against duplicate `start()` calls.
                return
            }
            sessionReplay.sessionReplayLogger.debugLazy { "starting..." }
            sessionReplay.attachAllListeners()
            sessionReplay.sessionReplayFeatures.forEach {
                it.start()
            }
            sessionReplay.syncComposeCaptureState()
            sessionReplay.submitSnapshot()
        }
    }
}
