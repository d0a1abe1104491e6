/*
 * Deletes stored replay files session by session until the total size is within the configured
 * limit. Files are grouped by the session id parsed from each name. Sessions are ordered by first
 * appearance in the storage listing.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlin.jvm.internal.Ref

// Removes the stored files of the oldest sessions until the storage fits its limit; the newest session is kept.
internal class StorageLimitEnforcer(private val replay: SessionReplayInternal) {
    fun enforceStorageLimit() {
        val size = Ref.LongRef()
        size.element = replay.storage.sizeBytes()
        // A size equal to the limit counts as within it, so nothing is removed.
        if (size.element <= replay.storageLimitBytes) return

        val sessionOrder = ArrayDeque<String>()
        val sessionFiles = mutableMapOf<String, MutableList<String>>()

        // Files whose name does not parse or has no session id are never grouped, so they are
        // never deleted here.
        for (file in replay.storage.files()) {
            val parsed = SessionReplayInternal.parseDataBlockUri(file)
            val sessionId = parsed?.sessionId
            if (parsed != null && sessionId != null) {
                val files = sessionFiles.getOrPut(sessionId) {
                    sessionOrder.add(sessionId)
                    mutableListOf()
                }
                files += file
            }
        }

        // The last session in the order is always kept. For example, with three sessions still
        // over the limit, at most the first two are removed.
        while (sessionOrder.size > 1 && size.element > replay.storageLimitBytes) {
            val key = sessionOrder.removeFirst()
            replay.sessionReplayLogger.warn("Storage limit reached, removing storage of $key")

            for (file in sessionFiles[key].orEmpty()) {
                try {
                    val blockSize = replay.storage.fileSize(file)
                    // The running size drops only by positive file sizes. A failure on one file is
                    // logged, and the loop continues with the next file.
                    if (blockSize > 0) size.element -= blockSize
                    replay.storage.delete(file)
                } catch (t: Throwable) {
                    replay.sessionReplayLogger.error(StorageErrorEvent2(t))
                }
            }
        }
    }
}
