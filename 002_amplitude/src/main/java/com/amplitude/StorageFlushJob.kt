/*
 * When run, asks session replay storage to create a new file name; nothing else is done here.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StorageFlushJob(
    private val sessionReplay: SessionReplayInternal,
) {
    suspend fun run() {
        val storage = sessionReplay.storage
        storage.createNewFileName()
    }
}
