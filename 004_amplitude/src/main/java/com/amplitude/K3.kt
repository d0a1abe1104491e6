/*
 * Suspends while the storage held by the given SessionReplayInternal flushes.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StorageFlushCoroutine(private val sessionReplay: SessionReplayInternal) {
    suspend fun flush() {
        sessionReplay.storage.flush()
    }
}
