/*
 * Decides which stored session replay files are pending and writes that list to the host's
 * pending. It reads the current file URI from the storage preferences and lists every other file.
 * It falls back to the current file only when no other file exists, and in that case it requests a
 * new file name first.
 */
package com.amplitude

import java.io.FileNotFoundException

class RestoreFilesJob(
    private val host: ContinuationUtils,
) {
    suspend fun run() {
        try {
            val persistentStorage = host.storage as BaseSessionStorage
            val currentFileUri = persistentStorage.prefs.value.getString("persistent-storage-current-file-uri", null)
            // The current file is excluded, so files a, b and c with b as current give the list a
            // and c.
            val fileList = persistentStorage.listFileNames().filter { it != currentFileUri }
            host.sessionReplayLogger.debugLazy(PreparingUploadMessage(ArrayList<Any?>(fileList), "$currentFileUri"))
            if (fileList.isEmpty() && currentFileUri != null) {
                val currentFile = persistentStorage.getFile(currentFileUri)
                val createdCurrentFile =
                    if (!currentFile.exists()) {
                        persistentStorage.sessionReplayLogger.errorLazy(
                            BlockSizeErrorMessage(currentFileUri),
                        )
                        -1L
                    } else {
                        currentFile.length()
                    }
                // A missing current file gives -1 and an empty pending list. An existing file is
                // kept even when its length is 0.
                if (createdCurrentFile >= 0) {
                    // Only the current file is left; keep it if it exists
                    persistentStorage.createNewFileName()
                    host.pending = listOf(currentFileUri)
                } else {
                    host.pending = emptyList()
                }
            } else {
                host.pending = fileList
            }
        } catch (e: FileNotFoundException) {
            e.message?.let { exception ->
                host.sessionReplayLogger.errorLazy(
                    EventFileNotFoundLog(exception)::buildMessage,
                )
            }
        }
    }
}
