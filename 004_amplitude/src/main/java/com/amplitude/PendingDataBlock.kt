/*
 * Chooses which stored replay files the uploader sends next and stores that list in
 * owner.pendingData. Files other than the current one recorded in preferences come first. If there
 * are none, the current file is rotated and queued itself, but only if it exists on disk. A
 * FileNotFoundException is logged with its message and leaves pendingData as it was.
 */
package com.amplitude

import java.io.File
import java.io.FileNotFoundException

internal class PendingDataBlock(private val owner: ReplayUploader) {
    fun load() {
        try {
            val storage = owner.storage
            val currentFileName = storage.preferences.getString("persistent-storage-current-file-uri", null)
            var filesToUpload: List<String> = storage.listFileNames().filter { name -> name != currentFileName }
            owner.logger.debugLazy(PrepareUploadMessage(filesToUpload, currentFileName))
            if (filesToUpload.isEmpty()) {
                // Nothing finished yet: rotate the current file so it can be uploaded.
                val files = if (currentFileName != null) {
                    val file = File(storage.storageDir, currentFileName)
                    // A missing file yields -1 and an error log, so nothing is rotated and the
                    // list stays empty.
                    val size = if (!file.exists()) {
                        val path = currentFileName
                        storage.logger.errorLazy(GetBlockSizeFailureLog(path))
                        -1L
                    } else {
                        file.length()
                    }
                    // A size of 0 still passes, so an existing empty file is rotated and queued
                    // too.
                    if (size >= 0L) {
                        storage.rotateCurrentFile()
                        listOf(currentFileName)
                    } else {
                        emptyList<String>()
                    }
                } else {
                    emptyList<String>()
                }
                filesToUpload = files
            }
            owner.pendingData = filesToUpload
        } catch (e: FileNotFoundException) {
            e.message?.let { msg -> owner.logger.errorLazy(EventStorageMissingMessage(msg)) }
        }
    }
}
