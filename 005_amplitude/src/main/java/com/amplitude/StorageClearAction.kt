/*
 * Suspending action that clears the session replay's storage; its signature lets it be passed as a
 * coroutine launch block.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineScope

class StorageClearAction(private val sessionReplay: SessionReplayInternal) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sessionReplay.storage.clear()
    }
}
