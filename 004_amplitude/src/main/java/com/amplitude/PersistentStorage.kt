package com.amplitude

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import java.util.LinkedList

/**
 * Stores serialized replay records in files under the app's private storage directory.
 *
 * Records are separated by a NUL character. The name of the file currently written to is kept
 * in shared preferences, and a new file is started once the current one would grow past 9 MiB.
 */
abstract class PersistentStorage(
    context: Context,
    private val logger: DiagnosticLogger
) : ReplayObserver {
    /**
     * Holds the current file name and, through savePreference, the segment counter, so both
     * survive a process restart.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("amplitude-session-replay-replay-sequence", Context.MODE_PRIVATE)
    private val storageDir: File = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)

    /**
     * Saves a key-value preference.
     */
    override fun savePreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Appends a serialized record to the current file.
     *
     * If the current file would exceed the size limit, a new file is started first.
     * Records that cannot be serialized or that contain the delimiter are dropped.
     *
     * @param data The record to persist.
     */
    fun writeRecord(data: RecordingEvent) {
        // Wrapped in a list so one record goes through the same join-and-delimit path as a batch
        // would.
        val records: List<Any> = listOf(data)
        val currentFile = preferences.getString("persistent-storage-current-file-uri", null)
        // With no stored file name, a first file is started and its name saved before anything is
        // written.
        val blockName = currentFile ?: rotateCurrentFile()
        logger.debug { "Writing ${records.size} record(s) to $blockName, stored file: $currentFile" }

        var totalSize = 0L
        try {
            val msg = records.map { record ->
                val storage = this as ReplayEventStorage
                val packed: String? = if (record is RecordingEvent) {
                    storage.config.packFn(record)
                } else {
                    null
                }
                when {
                    packed == null -> {
                        logger.error("Failed to serialize data")
                        null
                    }

                    // A NUL inside a record would split it in two on read, so such records are
                    // rejected rather than escaped.
                    !packed.contains("\u0000") -> {
                        val size = byteSize(packed)
                        totalSize += size
                        logger.verbose { "Serialized record size: $size bytes" }
                        packed
                    }

                    else -> {
                        logger.error("Data contains delimiter, rejecting data")
                        Diagnostics.trackError("DelimiterInData", "PersistentStorage")
                        null
                    }
                }
            }.filterNotNull().joinToString("\u0000", postfix = "\u0000")

            var file = File(storageDir, blockName)
            // The check uses the size before appending, so a file may end just under 9 MiB
            // (9,437,184 bytes) plus one record. A single record over the limit still goes into a
            // fresh file.
            if (file.length() + totalSize > 9L * 1024 * 1024) {
                val newBlockName = rotateCurrentFile()
                file = File(storageDir, newBlockName)
                logger.verbose { "File $blockName current size exceeded limit, rotated to $newBlockName" }
            }
            // A file name taken from preferences may point to a file that was deleted after
            // upload, so it is recreated.
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            // Write failures are reported to diagnostics, while the outer catch covers
            // serialization and rotation and only logs.
            try {
                FileAppendUtils.appendText(file, msg)
                logger.debug { "Wrote records to ${file.name}" }
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "PersistentStorage")
                logger.warn { "Failed to write records: ${e.message}" }
            }
        } catch (e: Throwable) {
            logger.warn { "Failed to store records: ${e.message}" }
        }
    }

    /**
     * Reads all records from a file and returns them as strings.
     *
     * @param uri The file name inside the storage directory.
     * @return A list of record strings, or null if the file is missing.
     */
    fun readRecords(uri: String): ArrayList<String>? {
        val file = File(storageDir, uri)
        val msg = if (!file.exists()) {
            logger.warn { "Replay sequence $uri not found on disk" }
            null
        } else {
            file.readText()
        }
        // Null tells a missing file apart from an existing but empty one, which yields an empty
        // list.
        if (msg == null) return null

        val values = ArrayList<String>()
        msg.split("\u0000").forEach {
            if (it.isNotEmpty()) {
                values.add(it)
            }
        }
        return values
    }

    /**
     * Deletes a storage file.
     *
     * @param uri The file name inside the storage directory.
     * @return true if deletion succeeded, false otherwise.
     */
    fun deleteFile(uri: String): Boolean {
        val file = File(storageDir, uri)
        if (!file.exists()) {
            logger.warn { "Replay sequence $uri not found on disk, skipping" }
            return false
        }
        return file.delete()
    }

    /**
     * Lists all storage files.
     *
     * @return A list of file names.
     */
    fun listFileNames(): List<String> = storageDir.listFiles()?.map { it.name } ?: emptyList()

    /**
     * Returns the total size in bytes of all stored replay files combined.
     *
     * Iterates through all files in the storage directory hierarchy and sums their sizes.
     *
     * @return The total file size in bytes.
     */
    fun getStorageSize(): Long {
        val rootDir = storageDir
        if (!rootDir.exists()) return 0L
        if (!rootDir.isDirectory) return rootDir.length()

        // Breadth-first walk with a queue instead of recursion, so deep trees cannot overflow the
        // stack.
        val directories = LinkedList<File>()
        directories.add(rootDir)

        var bytes = 0L
        while (directories.isNotEmpty()) {
            val directory = directories.removeAt(0)
            // directory does not exist or has no files
            if (!directory.exists()) {
                continue
            }
            val files = directory.listFiles()
            if (files.isNullOrEmpty()) {
                continue
            }
            files.forEach { file ->
                if (file.isDirectory) {
                    directories.add(file)
                } else {
                    bytes += file.length()
                }
            }
        }
        return bytes
    }

    /**
     * Starts a new active file.
     *
     * Builds the new file name from the session id and the current segment, advances and saves
     * the segment counter, and stores the new name as the current file. The previous file is
     * deleted if it holds no records.
     *
     * @return The name of the new active file.
     */
    fun rotateCurrentFile(): String {
        val blockName = preferences
            .getString("persistent-storage-current-file-uri", null)

        val storage = this as ReplayEventStorage
        // URL-safe Base64 without padding or wrapping keeps arbitrary session ids valid in a file
        // name.
        val encodedSessionId = Base64.encodeToString(
            storage.config.customSessionId.toByteArray(Charsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        // Gives names like "replay-sequence.v2.<session>.3", using the segment before it is
        // advanced.
        val fileName = listOf(
            "replay-sequence",
            "v2",
            encodedSessionId,
            storage.currentSegment.toString()
        ).joinToString(".")
        // The counter is advanced and saved before the file name is stored, so a repeated rotation
        // never reuses a segment number.
        storage.currentSegment += 1
        storage.savePreference(storage.sequenceIdKey, storage.currentSegment.toString())

        preferences.edit().putString("persistent-storage-current-file-uri", fileName).apply()
        // The previous file is looked up before the new name overwrites it, so it can still be
        // inspected here.
        if (blockName == null) return fileName

        val records = readRecords(blockName)
        // Only a previous file with no records is removed; a full one stays for reading and
        // upload.
        if (records.isNullOrEmpty()) {
            deleteFile(blockName)
        }
        return fileName
    }
}
