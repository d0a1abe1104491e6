/*
 * Stops session replay under the start mutex. getAndSet clears the started flag atomically, so a
 * repeated stop, or one after shutdown, returns early. Otherwise compose capture, listeners and
 * features are torn down before flush.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

internal class SessionReplayStopper(private val replay: SessionReplayInternal) {
    suspend operator fun invoke() {
        replay.startMutex.withLock {
            if (replay.isShutdown.get() || !replay.isStarted.getAndSet(false)) {
                return
            }
            replay.sessionReplayLogger.logger?.debug("stopping...")
            replay.syncComposeCaptureState(true)
            replay.detachAllListeners()
            replay.sessionReplayFeatures.forEach { it.stop() }
            replay.flush()
        }
    }
}
