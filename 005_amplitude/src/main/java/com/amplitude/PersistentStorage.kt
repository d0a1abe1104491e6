/*
 * Keeps replay events on disk as NUL-terminated text lines in files under a private directory, and
 * stores the name of the file being filled in SharedPreferences. An append serializes each event,
 * rejects bad ones, and writes to the current file, calling rotateFileUri to start a new file when
 * none is recorded or the size cap would be passed. The other methods list, read, delete and
 * measure those files. Concrete subclasses must also be PreferenceStore, since several methods
 * cast this to it.
 */
package com.amplitude

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import java.util.LinkedList

abstract class PersistentStorage(
    context: Context,
    val dispatcher: LoggerWrapper,
) : StorageBackend {

    /**
     * Holds the current file name under persistent-storage-current-file-uri.
     */
    val preferences: SharedPreferences = context.getSharedPreferences(
        "${PREFERENCE_NAME}-replay-sequence",
        Context.MODE_PRIVATE,
    )
    val storageDir: File = context.getDir(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun putPreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun append(data: Any) {
        append(listOf(data))
    }

    private fun append(batch: List<Any>) {
        // When no name is stored yet, as on first use, rotateFileUri creates and records a first
        // file.
        val storedFileUri = preferences.getString("persistent-storage-current-file-uri", null)
        val currentFileUri = storedFileUri ?: rotateFileUri()
        dispatcher.debugLazily(FileWriteMessage(currentFileUri, storedFileUri, batch))
        var output = ""
        runCatching {
            var fileSize = 0L
            // Only ReplayEvent items are packed. Any other item, or a null pack result, is logged
            // and skipped.
            val lines = batch.map { data ->
                val line = (data as? ReplayEvent)
                    ?.let { event -> (this as PreferenceStore).options.packFn(event) as String? }
                if (line == null) {
                    dispatcher.delegate?.error("Failed to serialize data")
                    null
                } else if (line.contains("\u0000")) {
                    dispatcher.delegate?.error("Data contains delimiter, rejecting data")
                    Diagnostics.trackError("DelimiterInData", "PersistentStorage")
                    null
                } else {
                    val lineSize = ByteSizer.sizeOf(line)
                    // fileSize counts only the kept lines, not the delimiters added below.
                    fileSize += lineSize
                    dispatcher.infoLazily(AddingEventLog(lineSize))
                    line
                }
            }.filterNotNull()
            // Each line is followed by a NUL, so [a, b] becomes a NUL b NUL. If every line was
            // rejected, the output is a lone NUL, which readEntries later drops as empty.
            output = lines.joinToString("\u0000", postfix = "\u0000")
            var file = File(storageDir, currentFileUri)
            // If the existing file plus the new lines would exceed MAX_FILE_SIZE_BYTES, the whole
            // batch goes to a newly rotated file. The batch itself is never split.
            if (file.length() + fileSize > MAX_FILE_SIZE_BYTES) {
                val splitFileUri = rotateFileUri()
                file = File(storageDir, splitFileUri)
                dispatcher.infoLazily(FileRotationMessage(currentFileUri, splitFileUri))
            }
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            file
        }.onFailure { error ->
            dispatcher.errorLazily(DataFileWriteErrorMessage(error))
            // Non-local return: a failure in the cast, sizing or file creation ends append with
            // nothing written.
            return
        }.onSuccess { file ->
            runCatching {
                appendToFile(file, output)
                dispatcher.debugLazily(FileWrittenMessage(file))
            }.onFailure { error ->
                runCatching {
                    Diagnostics.trackError(error, "PersistentStorage")
                    dispatcher.errorLazily(FileWriteErrorMessage(error))
                }.onFailure { secondaryError ->
                    dispatcher.errorLazily(DataFileWriteErrorMessage(secondaryError))
                }
            }
        }
    }

    override fun readEntries(fileName: String): ArrayList<String>? {
        val file = File(storageDir, fileName)
        val fileContent = if (!file.exists()) {
            dispatcher.errorLazily(StoredDataMissingMessage(fileName))
            null
        } else {
            file.readText()
        } ?: return null

        return fileContent.split("\u0000")
            .filter { string -> string.isNotEmpty() }
            .toCollection(ArrayList())
    }

    override fun deleteFile(fileName: String): Boolean {
        val file = File(storageDir, fileName)
        // A missing file is logged and reported as false; otherwise the result of File.delete is
        // returned.
        return if (!file.exists()) {
            dispatcher.errorLazily(DeleteMissingEvent(fileName))
            false
        } else {
            file.delete()
        }
    }

    override fun listFileNames(): List<String> {
        // listFiles returns null when the directory is absent or unreadable, and that is treated
        // as no files. Subdirectory names are listed too.
        val files = storageDir.listFiles() ?: return emptyList()

        return buildList(files.size) {
            for (file in files) {
                add(file.name)
            }
        }
    }

    override fun getStorageSize(): Long {
        val root = storageDir
        if (root.exists()) {
            if (root.isDirectory) {
                // Breadth-first walk that sums file lengths at every depth; directories themselves
                // add nothing.
                val queue = LinkedList<File>()
                queue.add(root)
                var totalSize = 0L
                while (queue.isNotEmpty()) {
                    val currentDir = queue.removeAt(0)
                    val files = if (currentDir.exists()) currentDir.listFiles() else null
                    if (files != null && files.isNotEmpty()) {
                        for (file in files) {
                            if (file.isDirectory) {
                                queue.add(file)
                            } else {
                                totalSize += file.length()
                            }
                        }
                    }
                }
                return totalSize
            } else {
                return root.length()
            }
        }
        return 0
    }

    override fun rotateFileUri(): String {
        val currentFileUri = preferences.getString("persistent-storage-current-file-uri", null)
        // URL-safe, unpadded, single-line Base64 keeps the session id usable inside a file name.
        val sessionIdB64 = Base64.encodeToString(
            (this as PreferenceStore).options.customSessionId.toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        // For example, sequence 4 gives replay-sequence.v2.<encoded id>.4, and the stored sequence
        // then becomes 5 for the next name.
        val fileUri = listOf(
            "replay-sequence",
            VERSION,
            sessionIdB64,
            (this as PreferenceStore).sequence.toString(),
        ).joinToString(".")
        (this as PreferenceStore).sequence += 1
        (this as PreferenceStore).putPreference(
            (this as PreferenceStore).sequenceKey,
            (this as PreferenceStore).sequence.toString(),
        )
        // The new name is recorded before the old file is checked, so later appends go to the new
        // file.
        preferences.edit().putString("persistent-storage-current-file-uri", fileUri).apply()

        // The previous file is deleted only when it is missing or holds no entries, so files with
        // data remain for later reading.
        if (currentFileUri != null) {
            val eventCount = readEntries(currentFileUri)?.size
            if (eventCount == null || eventCount == 0) {
                deleteFile(currentFileUri)
            }
        }
        return fileUri
    }

    companion object {

        private const val PREFERENCE_NAME = "amplitude-session-replay"

        private const val VERSION = "v2"

        /**
         * Per-file byte cap that append checks before writing a batch.
         */
        private const val MAX_FILE_SIZE_BYTES = 9437184L
    }
}
