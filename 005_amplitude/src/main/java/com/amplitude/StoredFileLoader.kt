package com.amplitude

import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileNotFoundException

// Scans the storage directory for event files to upload
// Excludes the file currently being written to (if any)
// Also verifies the file exists and might have data before selection
// If the file exists, rotate the pointer to a new file to start writing
class StoredFileLoader(private val storage: UploadManager) : suspend (CoroutineScope) -> Unit {
    /**
     * Leftover files from earlier runs are uploaded first. The current file is uploaded only when
     * none remain, and only after the writer moves to a new file.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Get the file being written to by this instance
            val fileBeingWritten = storage.uploadState.sharedPreferences
                .getString("persistent-storage-current-file-uri", null)
            // Scan storage directory and exclude the current file being written
            val previousUnfinishedStoredFiles =
                storage.uploadState.listFileNames().filter { fileName ->
                    fileName != fileBeingWritten
                }

            storage.logger.debugLazily(
                UploadPreparationMessage(
                    previousUnfinishedStoredFiles,
                    fileBeingWritten
                )
            )

            // If unfinished stored files found, prioritize them
            if (previousUnfinishedStoredFiles.isEmpty()) {
                // No old files to process; try to finalize the current file being written
                fileBeingWritten?.let {
                    // If the current file is missing, a FileMissingEvent is dispatched and no
                    // pending blocks are set.
                    val currentEventFile = File(storage.uploadState.storageDir, fileBeingWritten)
                    val currentEventLength: Long =
                        if (!currentEventFile.exists()) {
                            storage.uploadState.dispatcher.dispatch(FileMissingEvent(fileBeingWritten))
                            -1
                        } else {
                            currentEventFile.length()
                        }
                    if (currentEventLength < 0) {
                        listOf()
                    } else {
                        // Rotating first keeps new events from being added to the file that is
                        // being sent.
                        storage.uploadState.rotateFileUri()
                        listOf(fileBeingWritten)
                    }
                } ?: listOf()
            } else {
                previousUnfinishedStoredFiles
            }.also { previousUnfinishedStoredFiles ->
                storage.pendingBlocks = previousUnfinishedStoredFiles
            }
        } catch (e: FileNotFoundException) {
            // A FileNotFoundException without a message is not logged.
            e.message?.let { message ->
                storage.logger.errorLazily(
                    EventFileNotFoundLog(message)
                )
            }
        }
    }
}
