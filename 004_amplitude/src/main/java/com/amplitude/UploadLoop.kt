/*
 * Drives uploads: each element received on the uploader's data channel starts one pass. A pass
 * lists the stored replay files, then reads, builds and sends each one until the list ends or the
 * bandwidth limit is reached. pendingData marks a pass as busy.
 */
package com.amplitude

import kotlinx.coroutines.async

internal class UploadLoop(private val uploader: ReplayUploader) {

    suspend fun upload() {
        // Suspends until an element arrives and exits only when the channel is closed; the
        // element's value is never read.
        for (next in uploader.dataChannel) {
            // A pass still holds keys, so this trigger is dropped, not queued.
            if (uploader.pendingData.isNotEmpty()) {
                uploader.logger.debug(
                    PendingUploadMessage(uploader)
                )
                continue
            }

            uploader.dispatchers.scope.async(uploader.dispatchers.storageIODispatcher) {
                val dataFiles = uploader.storage.getSessionReplayFilePaths()
                // Listing runs on the storage IO dispatcher and is awaited, so pendingData is set
                // before the checks below.
                uploader.pendingData = dataFiles
            }.await()

            if (uploader.pendingData.isEmpty()) {
                uploader.logger.warn("No data to upload. Skipping.")
                continue
            }
            try {
                for (key in uploader.pendingData) {
                    val data = uploader.storage.readSessionReplayFile(key)
                    if (data == null) {
                        uploader.logger.info("Empty data block. Skipping.")
                        // An unreadable block is deleted so later passes stop listing it.
                        uploader.dispatchers.scope.async(uploader.dispatchers.storageIODispatcher) {
                            uploader.storage.removeSessionReplayFile(key)
                        }.await()
                        continue
                    }
                    if (uploader.uploadGate.checkLimitReached()) {
                        uploader.logger.infoLazy(UploadSkipReason)
                        // Ends this pass early; the remaining files stay stored for a later
                        // trigger.
                        break
                    }
                    val response = uploader.buildRequest(data, key)
                    uploader.sendRequest(response, key)
                }
            } catch (e: Throwable) {
                uploader.logger.error(
                    "Error when uploading data from pipeline. Error: ${e.message}"
                )
            } finally {
                // Cleared even after an error, so the next trigger lists storage afresh instead of
                // being dropped.
                uploader.pendingData = emptyList()
            }
        }
        uploader.logger.warn("Reached end of upload channel, may not upload again")
    }
}
