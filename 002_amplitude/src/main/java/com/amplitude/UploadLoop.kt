/*
 * Drives uploads through the uploader's shared state: each channel signal restores file names into
 * pending, processPending sends them in order, and pending is reset after each attempted batch. If
 * any send throws, the first pending file goes to retryOrDiscard, while cancellation passes
 * through unchanged.
 */
package com.amplitude

import java.util.concurrent.CancellationException

// Consumes the upload channel. For each signal it skips if a batch is still
// pending, otherwise restores the stored files and uploads them one by one,
// stopping early when the upload limit is reached or a send asks to stop.
internal class UploadLoop(
    private val uploader: ContinuationUtils,
) {

    suspend fun run() {
        // The loop ends only when the channel is closed, which leads to the final warning.
        for (@Suppress("UNUSED_VARIABLE") trigger in uploader.retryChannel) {
            if (uploader.pending.isNotEmpty()) {
                uploader.sessionReplayLogger.debugLazy(PendingUploadLogLambda(uploader))
                continue
            }

            // Awaiting the restore makes sure pending is filled before the check below reads it.
            uploader.dispatchers.runAsync { RestoreFilesJob(uploader).run() }.await()

            if (uploader.pending.isEmpty()) {
                uploader.sessionReplayLogger.warn("No data to upload. Skipping.")
                continue
            }

            try {
                processPending()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                uploader.sessionReplayLogger.error(
                    "Error when uploading data from pipeline. Error: ${e.message}",
                )
                uploader.retryOrDiscard(uploader.pending.firstOrNull(), PipelineErrorHandler(uploader))
            } finally {
                // Clearing pending lets the next signal restore files afresh; a leftover list
                // would make every later signal skip.
                uploader.pending = emptyList()
            }
        }

        uploader.sessionReplayLogger.warn("Reached end of upload channel, may not upload again")
    }

    private suspend fun processPending() {
        for (fileName in uploader.pending) {
            val data = (uploader.storage as BaseSessionStorage).readEntries(fileName)
            // A null block is removed from storage and skipped rather than sent.
            if (data == null) {
                uploader.sessionReplayLogger.info("Empty data block. Skipping.")
                uploader.dispatchers.runAsync(uploader.persistString(fileName)).await()
                continue
            }

            // A null limiter means no throttling; once the limit is hit, the remaining files wait
            // for the scheduled job.
            if (uploader.uploadLimiter?.isLimitReached() == true) {
                uploader.sessionReplayLogger.infoLazy(UploadThrottledMessage)
                uploader.scheduleJob(1L, DelayedUploadLambda(uploader))
                break
            }

            // A missing file gives -1, which fails the size check below, so the file still goes
            // through a normal request.
            val fileSize = (uploader.storage as BaseSessionStorage).getFile(fileName).let { f ->
                if (!f.exists()) {
                    (uploader.storage as BaseSessionStorage).sessionReplayLogger.errorLazy(BlockSizeErrorMessage(fileName))
                    -1L
                } else {
                    f.length()
                }
            }

            val dropped =
                if (uploader.maxBatchBytes != Long.MAX_VALUE && fileSize > uploader.maxBatchBytes) {
                    uploader.sessionReplayLogger.warnLazy(FlushSizeExceededMessage(fileSize, uploader))
                    uploader.uploadPayload(fileName)
                } else {
                    val request = uploader.buildRequest(data, fileName)
                    uploader.handleSuspend(request, fileName, data)
                }

            // A true result from either path stops sending the rest of this batch.
            if (dropped) break
        }
    }
}
