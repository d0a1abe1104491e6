/*
 * Deletes replay-sequence files while the stored total exceeds the configured limit, grouping
 * files by the key parsed from each name and removing whole groups in first-seen order, always
 * keeping the last group.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlin.collections.ArrayDeque

/**
 * Enforces the configured total storage size limit.
 *
 * When the total size exceeds the limit, the enforcer removes the data of the
 * **oldest** sessions first, until the total is back under the limit.
 */
internal class StorageLimitEnforcer(
    private val internal: SessionReplayInternal
) {
    suspend fun enforce() {
        val totalSize = internal.storage.totalSize

        if (totalSize <= internal.config.storageLimitBytes) {
            return
        }

        val keys = ArrayDeque<String>()

        val map = LinkedHashMap<String, MutableList<String>>()

        // Names that do not parse as replay-sequence blocks are skipped and never deleted.
        internal.storage.listFileNames().forEach { key ->
            val data = internal.parseDataBlockUri("replay-sequence", key) ?: return@forEach

            val savedKey = data.key

            // The first file seen for a key records that key's position in the deque; later files
            // join its existing bucket.
            val bucketKeys = map[savedKey] ?: run {
                keys.add(savedKey)
                ArrayList<String>().also { map[savedKey] = it }
            }

            bucketKeys += key
        }

        // Running estimate lowered only by the sizes of files found; it is not re-read from
        // storage.
        var sizeOfStorage = totalSize

        // Keep the data of at least one session.
        while (keys.size > 1 && sizeOfStorage > internal.config.storageLimitBytes) {
            val oldestKey = keys.removeFirst()

            internal.sessionReplayLogger.warn("Storage limit reached, removing storage of $oldestKey")

            map[oldestKey]?.forEach { filekey ->
                try {
                    val blockSize = internal.storage.getFile(filekey).let { file ->
                        when {
                            !file.exists() -> {
                                internal.storage.sessionReplayLogger.errorLazy(BlockSizeErrorMessage(filekey))

                                -1L
                            }
                            else -> {
                                file.length()
                            }
                        }
                    }

                    // Missing files yield -1 and are not subtracted, though the delete is still
                    // attempted.
                    if (blockSize > 0) {
                        sizeOfStorage -= blockSize
                    }

                    internal.storage.delete(filekey)
                } catch (cause: Throwable) {
                    // A failure on one file is logged and the loop moves on to the next file of
                    // the group.
                    internal.sessionReplayLogger.errorLazy(BlockClearErrorLog(cause))
                }
            }
        }
    }
}
