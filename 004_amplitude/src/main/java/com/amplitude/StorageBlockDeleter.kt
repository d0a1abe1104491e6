/*
 * Removes one stored replay block by its URI when invoked as a coroutine body; the passed scope is
 * not used.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineScope

internal class StorageBlockDeleter(
    private val replayInternal: SessionReplayInternal,
    private val blockUri: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        replayInternal.storage.remove(blockUri)
    }
}
