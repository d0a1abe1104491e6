/*
 * Deletes every stored replay file by passing each name that storage lists to its delete method.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Coroutine to clear the storage.
 */
internal class ClearStorageCoroutine(private val replay: SessionReplayInternal) {
    fun run() {
        replay.storage.listFileNames().forEach(replay.storage::delete)
    }
}
