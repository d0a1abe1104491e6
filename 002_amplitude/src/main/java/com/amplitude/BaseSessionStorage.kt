/*
 * Stores serialized recording events in files under a lazily resolved storage directory, with a
 * NUL character written after each entry. The name of the file being appended to is kept in shared
 * preferences under one key: write reads it, and createNewFileName replaces it. write appends to
 * that file until the new bytes would pass a size limit, and then it moves to a new name. Files
 * are read through listFileNames and readEntries and removed through delete. A subclass must also
 * be a ReplaySequenceIdStore, because write and createNewFileName cast to it.
 */
package com.amplitude

import android.content.Context
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import java.util.LinkedList

internal abstract class BaseSessionStorage(
    internal val context: Context,
    internal val sessionReplayLogger: SessionReplayLogger,
) : EventStorage {
    /**
     * Separator written after each entry; write rejects any serialized text that contains it, so
     * readEntries can split a file without ambiguity.
     */
    internal val delimiter = "\u0000"

    internal val prefs = lazy(ReplaySequencePrefsProvider(this))

    internal fun getFile(fileName: String): File = File(storageDir.value, fileName)

    fun putString(key: String, value: String) {
        val edit = prefs.value.edit()
        edit.putString(key, value)
        edit.apply()
    }

    protected val storageDir = lazy(ReplayDirectoryProvider(this))

    fun write(entry: Any) {
        val data = listOf(entry)
        // createNewFileName overwrites this same key; when the key is unset, a new name is created
        // and stored before anything is written.
        val lastFileName = prefs.value.getString("persistent-storage-current-file-uri", null)
        val finalFileName = lastFileName ?: createNewFileName()
        sessionReplayLogger.debugLazy(FileWriteLog(finalFileName, lastFileName, data))
        try {
            var totalBytesWrittenToFile = 0L
            // If the subclass is not a ReplaySequenceIdStore, this cast throws; the outer catch
            // logs the error and nothing is written.
            val serializedData = data.map { item ->
                val store = this as ReplaySequenceIdStore
                // Only RecordingEvent entries are serialized; anything else becomes null and is
                // dropped.
                val serialized = when (item) {
                    is RecordingEvent -> {
                        if (store.options.pack) {
                            store.sessionIdentity.encode(item)
                        } else {
                            store.storage.toJson(item)
                        }
                    }

                    else -> null
                }
                if (serialized == null) {
                    sessionReplayLogger.logger?.error("Failed to serialize data")
                    null
                } else if (serialized.contains(delimiter)) {
                    sessionReplayLogger.logger?.error("Data contains delimiter, rejecting data")
                    Diagnostics.trackError("DelimiterInData", "PersistentStorage")
                    null
                } else {
                    // Counts UTF-8 bytes rather than characters, because the limit below is
                    // compared with file length in bytes.
                    val serializedBytesWritten = TextMasker.utf8Length(serialized)
                    totalBytesWrittenToFile += serializedBytesWritten
                    sessionReplayLogger.infoLazy(BytesWrittenMessage(serializedBytesWritten))
                    serialized
                }
            }.filterNotNull()
                .joinToString(separator = delimiter, postfix = delimiter)

            val fileToWrite = getFile(finalFileName)
            // Rolls over when the current file plus the new bytes would exceed 9437184; for
            // example, a 9437000-byte file plus 300 new bytes gives 9437300, so the data goes to a
            // fresh file instead.
            if (fileToWrite.length() + totalBytesWrittenToFile > 9437184L) {
                // Also stores the new name as current, so later writes append there; the old file
                // is deleted if it holds no entries.
                val newFileName = createNewFileName()
                val newFile = getFile(newFileName)
                sessionReplayLogger.infoLazy(
                    FileRolloverLog(
                        finalFileName,
                        newFileName,
                    )
                )

                // A freshly created name normally has no file yet, and the parent directories are
                // made in case the storage directory is missing.
                if (!newFile.exists()) {
                    newFile.parentFile?.mkdirs()
                    newFile.createNewFile()
                }

                try {
                    newFile.appendText(serializedData)
                    sessionReplayLogger.debugLazy(FileWrittenMessage(newFile))
                } catch (e: Throwable) {
                    Diagnostics.trackError(e, "PersistentStorage")
                    sessionReplayLogger.errorLazy(FileWriteErrorMessage(e))
                }
            } else {
                if (!fileToWrite.exists()) {
                    fileToWrite.parentFile?.mkdirs()
                    fileToWrite.createNewFile()
                }
                try {
                    fileToWrite.appendText(serializedData)
                    sessionReplayLogger.debugLazy(FileWrittenMessage(fileToWrite))
                } catch (e: Throwable) {
                    Diagnostics.trackError(e, "PersistentStorage")
                    sessionReplayLogger.errorLazy(FileWriteErrorMessage(e))
                }
            }
        } catch (e: Throwable) {
            // Failures outside the append, serialization included, are only logged; the entry is
            // lost and no exception reaches the caller.
            sessionReplayLogger.errorLazy(FileDataWriteErrorMessage(e))
        }
    }

    fun delete(fileName: String): Boolean {
        val file = getFile(fileName)
        if (!file.exists()) {
            sessionReplayLogger.errorLazy(ClearDataBlockErrorMessage(fileName))
            return false
        }
        return file.delete()
    }

    /**
     * listFiles gives null when the directory is missing or unreadable, which yields an empty
     * list.
     */
    fun listFileNames(): List<String> = storageDir.value.listFiles()?.map { it.name }
        ?: listOf()

    /**
     * Sums the sizes of all files under the storage directory with a breadth-first walk; the
     * result is 0 if the directory is missing, or its own length if it is a plain file.
     */
    val totalSize: Long
        get() {
            val file = storageDir.value
            if (!file.exists()) {
                return 0
            }

            if (!file.isDirectory) {
                return file.length()
            }

            var size: Long = 0
            val dirs = LinkedList<File>()
            dirs.add(file)
            while (!dirs.isEmpty()) {
                val dir = dirs.removeAt(0)
                if (!dir.exists()) {
                    continue
                }
                val listFiles = dir.listFiles() ?: continue

                for (child in listFiles) {
                    if (child.isDirectory) {
                        dirs.add(child)
                    } else {
                        size += child.length()
                    }
                }
            }
            return size
        }

    fun createNewFileName(): String {
        // Read before the key is overwritten, so the previous file can be checked below.
        val lastFileName = prefs.value.getString("persistent-storage-current-file-uri", null)
        val store = this as ReplaySequenceIdStore
        val newFileName = store.buildNextSequenceKey(ReplaySequenceIdStore.encodeBase64(store.fallbackKey))
        putString("persistent-storage-current-file-uri", newFileName)

        // A previous file that is missing or has no entries is deleted; a missing one logs an
        // error from both readEntries and delete.
        if (lastFileName != null) {
            val data = readEntries(lastFileName)
            if (data == null || data.isEmpty()) {
                delete(lastFileName)
            }
        }
        return newFileName
    }

    /**
     * Returns null for a missing file, otherwise the non-empty pieces; for example, a<NUL>b<NUL>
     * splits into a, b and an empty tail, which is dropped, giving two entries.
     */
    internal fun readEntries(fileName: String): ArrayList<String>? {
        val file = getFile(fileName)
        val data: String? = if (!file.exists()) {
            sessionReplayLogger.errorLazy(ReadBlockMissingDataMessage(fileName))
            null
        } else {
            file.readText()
        }
        if (data == null) {
            return null
        } else {
            val result = ArrayList<String>()
            val split = data.split(delimiter).filter {
                it.isNotEmpty()
            }
            result.addAll(split)
            return result
        }
    }

}
