/*
 * Stops session replay under the same startMutex that the start path uses, so a start and a stop
 * never run at the same time. It does nothing if the replay is not started.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class StopSessionReplayLambda(private val replay: SessionReplayInternal) {
    suspend operator fun invoke() {
        replay.startMutex.withLock {
            if (replay.isStarted.get()) {
                replay.sessionReplayLogger.debug("stopping...")
                replay.isStarted.set(false)
                // forceDisable turns Compose capture off whatever the other settings are.
                replay.syncComposeCaptureState(forceDisable = true)
                replay.detachAllListeners()
                // Session jobs are cleared on each manager's own scope and main dispatcher; these
                // launches are not awaited, so flush may run before they finish.
                replay.webViewManager.scope.launch(replay.webViewManager.mainDispatcher) {
                    com.amplitude.ClearSessionJobsCoroutine(replay.webViewManager).run()
                }
                replay.flutterViewManager.scope.launch(replay.flutterViewManager.mainDispatcher) {
                    com.amplitude.ClearSessionJobsCoroutine(replay.flutterViewManager).run()
                }
                replay.flush()
            }
        }
    }
}
