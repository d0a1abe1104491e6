/*
 * Stops session replay while holding the start mutex, so it cannot overlap other work guarded by
 * that mutex. When replay has started, it detaches listeners, destroys the web and Flutter view
 * managers and flushes. Only after that does it clear the started flag; otherwise it returns.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

internal class StopSessionReplayAction(private val sessionReplay: SessionReplayInternal) {
    suspend operator fun invoke() {
        sessionReplay.startMutex.withLock {
            if (!sessionReplay.isStarted.get()) {
                // if not previously started (or already stopped), do nothing
                return
            }
            sessionReplay.sessionReplayLogger.debug("stopping...")

            sessionReplay.detachAllListeners()
            sessionReplay.webViewManager.destroy()
            sessionReplay.flutterViewManager.destroy()
            sessionReplay.flush()
            sessionReplay.isStarted.set(false)
        }
    }
}
