/*
 * Starts session replay at most once; the mutex serializes concurrent callers, and the isStarted
 * flag turns later calls into no-ops.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

/**
 * Starts session replay once, guarded by the start mutex.
 */
internal class SessionStartCoroutine(private val internal: SessionReplayInternal) {
    suspend fun start() {
        internal.startMutex.withLock {
            // The flag is checked inside the lock, so two concurrent callers cannot both attach
            // listeners.
            if (!internal.isStarted.get()) {
                internal.sessionReplayLogger.debugLazy { "starting..." }
                internal.attachAllListeners()
                internal.isStarted.set(true)
                internal.submitSnapshot()
            }
        }
    }

}
