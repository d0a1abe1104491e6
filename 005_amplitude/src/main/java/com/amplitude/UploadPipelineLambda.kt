/*
 * Runs the upload loop as an extension of UploadManager. Each value taken from resultChannel
 * starts one round: it loads stored blocks, sends each block as a request, then clears the pending
 * list. Loading and empty-block tasks run on the send dispatcher and are awaited, so rounds run
 * one after another until the channel closes.
 */
package com.amplitude

import kotlinx.coroutines.async

internal suspend fun UploadManager.uploadPipeline() {
    val channelIterator = resultChannel.iterator()
    while (channelIterator.hasNext()) {
        // The received value only triggers another upload round.
        channelIterator.next()
        // A non-empty list means an earlier round has not finished, so this trigger is dropped
        // with a warning.
        if (pendingBlocks.isNotEmpty()) {
            logger.warnLazily(UploadInProgressMessage(this))
            continue
        }
        val storedBlocks = StoredFileLoader(this)
        scope.scope.async(scope.sendDispatcher) {
            storedBlocks.load()
        }.await()
        if (pendingBlocks.isEmpty()) {
            logger.warn("No data to upload. Skipping.")
            continue
        }
        try {
            for (block in pendingBlocks) {
                val blockEvents = uploadState.readBlock(block)
                if (blockEvents == null) {
                    logger.info("Empty data block. Skipping.")
                    val task = UploadTask(this, block)
                    scope.scope.async(scope.sendDispatcher) {
                        task()
                    }.await()
                } else {
                    // Throttling ends the round early. Blocks not yet sent stay unsent in this
                    // round, because the list is cleared afterwards.
                    if (config.shouldThrottle()) {
                        logger.infoLazily(UploadThrottledMessage)
                        break
                    }
                    val request = buildRequest(blockEvents, block)
                    if (request != null) {
                        sendRequest(request, block)
                    }
                }
            }
        } catch (ex: Throwable) {
            logger.error("Error when uploading data from pipeline. Error: ${ex.message}")
        } finally {
            pendingBlocks = emptyList()
        }
    }
    logger.warn("Reached end of upload channel, may not upload again")
}
