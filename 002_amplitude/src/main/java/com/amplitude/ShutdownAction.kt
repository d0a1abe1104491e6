/*
 * Stops session replay in this order: it clears the started flag, resets Compose capture, detaches
 * listeners and shuts down each feature. Any failure other than cancellation is tracked and
 * logged, and the dispatcher job is then cancelled.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplayInternal
import java.util.concurrent.CancellationException

class ShutdownAction(
    private val sessionReplay: SessionReplayInternal,
) : () -> Unit {
    override fun invoke() {
        try {
            sessionReplay.sessionReplayLogger.debugLazy {
                "shutdown"
            }
            sessionReplay.isStarted.set(false)
            sessionReplay.syncComposeCaptureState(reset = true)
            sessionReplay.detachAllListeners()
            sessionReplay.sessionReplayFeatures.forEach {
                it.shutdown()
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so it propagates; that also skips the job cancel below.
            if (t is CancellationException) {
                throw t
            }
            Diagnostics.trackError(t, "shutdown")
            sessionReplay.sessionReplayLogger.error(t.stackTraceToString())
        }
        // Sits outside the try, so the job is cancelled even after a logged error.
        sessionReplay.sessionReplayDispatchers.job.cancel()
    }
}
