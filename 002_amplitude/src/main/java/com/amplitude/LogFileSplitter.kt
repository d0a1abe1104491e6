/*
 * Splits the stored entries under one key into two new sequence files, then deletes the original
 * key. It reports through the shared BooleanRef whether a split happened. The storage comes from
 * the holder and must be a ReplaySequenceIdStore.
 */
package com.amplitude

import java.io.File
import kotlin.jvm.internal.Ref.BooleanRef

internal class LogFileSplitter(
    private val result: BooleanRef,
    private val storageHolder: ContinuationUtils,
    private val key: String,
) {
    operator fun invoke() {
        val storage = storageHolder.storage as ReplaySequenceIdStore
        val events = storage.readEntries(key)
        // There is nothing to split when the key is missing or holds fewer than two entries, so
        // result is false.
        if (events == null || events.size <= 1) {
            result.element = false
            return
        }
        // Integer halving puts the extra entry in the second half, so 5 entries give 2 and 3.
        val half = events.size / 2
        val firstHalfFileKey = storage.resolveSequenceKey(key)
        val firstHalf = events.subList(0, half)
        val firstHalfFile = storage.getFile(firstHalfFileKey)
        if (!firstHalfFile.exists()) {
            firstHalfFile.parentFile?.mkdirs()
            firstHalfFile.createNewFile()
        }
        if (firstHalf.isEmpty()) {
            firstHalfFile.delete()
        } else {
            // Each entry is followed by the delimiter, so [a, b] with delimiter D writes aDbD and
            // overwrites any prior content.
            writeToFile(
                firstHalfFile,
                firstHalf.joinToString(separator = storage.delimiter, postfix = storage.delimiter),
                false,
            )
        }
        val secondHalfFileKey = storage.resolveSequenceKey(key)
        val secondHalf = events.subList(half, events.size)
        val secondHalfFile = storage.getFile(secondHalfFileKey)
        if (!secondHalfFile.exists()) {
            secondHalfFile.parentFile?.mkdirs()
            secondHalfFile.createNewFile()
        }
        if (secondHalf.isEmpty()) {
            secondHalfFile.delete()
        } else {
            writeToFile(
                secondHalfFile,
                secondHalf.joinToString(separator = storage.delimiter, postfix = storage.delimiter),
                false,
            )
        }
        // The original is removed only after both halves are written.
        storage.delete(key)
        result.element = true
    }
}

/**
 * Overwrites the file unless append is true.
 */
private fun writeToFile(file: File, text: String, append: Boolean) = if (append) file.appendText(text) else file.writeText(text)
