package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import java.io.File

/**
 * Enforces the storage size limit by removing the oldest sessions first.
 *
 * Stored files are grouped by the session parsed from their names, in first-occurrence
 * order. While the total size exceeds the limit and more than one session remains, the
 * oldest session's files are deleted, so at least one session is always kept. Files whose
 * names cannot be parsed are never deleted here.
 */
class StorageLimitEnforcer(private val replay: SessionReplayInternal) {

    /**
     * Checks the current storage size and deletes oldest sessions if needed.
     */
    fun enforce() {
        val storage = replay.storage
        var storageSize = storage.getStorageSize()
        val storageLimit = replay.storageLimitBytes

        // Guard: nothing to do if we are within the limit
        if (storageSize <= storageLimit) return

        // Gather per-session entries keyed by session ID, in first-occurrence order
        val sessionOrder = mutableListOf<String>()
        val entriesBySession = mutableMapOf<String, MutableList<String>>()

        for (fileName in storage.listFileNames()) {
            // Names that cannot be parsed are skipped, so those files are never deleted here.
            val parsed = SessionReplayInternal.parseFileName(fileName) ?: continue
            // The session order records only the first occurrence of each key.
            entriesBySession.getOrPut(parsed.key) {
                sessionOrder.add(parsed.key)
                mutableListOf()
            }.add(fileName)
        }

        var sessions = sessionOrder

        // Stops when the size is within the limit or one session remains. For example, with
        // sessions A, B and C over the limit, A is removed first, then B if still needed, and C is
        // always kept.
        while (sessions.size > 1 && storageSize > storageLimit) {
            val sessionToRemove = sessions.removeFirst()
            replay.sessionReplayLogger.warn(
                "Storage limit reached, removing storage of $sessionToRemove",
            )
            // The list is always present for keys taken from the order list; the continue is only
            // a guard.
            val files = entriesBySession[sessionToRemove] ?: continue
            for (fileName in files) {
                runCatching {
                    // Size is measured before deletion so we can subtract it;
                    // but deleteFile emits DeleteMissingEvent if the file is absent.
                    val file = File(storage.storageDir, fileName)
                    // A missing file yields -1, so nothing is subtracted; the delete call below
                    // still runs and logs its own missing-file error.
                    val fileSize = if (!file.exists()) {
                        storage.dispatcher.errorLazily(FileSizeMissingMessage(fileName))
                        -1L
                    } else {
                        file.length()
                    }
                    // Zero-length and missing files leave the running total unchanged.
                    if (fileSize > 0L) {
                        storageSize -= fileSize
                    }
                    // A failure here is logged, and the loop continues with the remaining files of
                    // the session.
                    storage.deleteFile(fileName)
                }.onFailure { error ->
                    replay.sessionReplayLogger.errorLazily(
                        ClearBlockErrorMessage(error)
                    )
                }
            }
        }
    }
}
