/*
 * Deletes the data stored for one session id. The storage object is fetched from the session
 * replay instance only when the coroutine runs, not at construction.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineScope

internal class StorageDeleteSuspendLambda(
    private val sessionReplay: SessionReplayInternal,
    private val sessionId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val storage = sessionReplay.storage
        storage.delete(sessionId)
    }
}
