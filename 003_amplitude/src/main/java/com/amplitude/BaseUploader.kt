/*
 * Holds the shared state of a replay event uploader: a pending queue, two unbounded channels,
 * atomic counters for pending items, last upload time, failures and quota hits, and closed and
 * paused flags. Subclasses build and send batches through createBatch and sendBatch. The
 * companion's uploadBatch then acts on a batch's response code against an UploadContext.
 */
package com.amplitude

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

abstract class BaseUploader(
    val storage: ReplayStorage,
    val dispatchers: ReplayDispatchers,
    val logger: ReplayLogger,
    val config: ReplayConfig?
) {
    // Pending queue and channels for event processing
    var queue: List<RecordEvent> = emptyList()
    val eventChannel = Channel<Any>(Channel.UNLIMITED)
    val flushChannel = Channel<Any>(Channel.UNLIMITED)
    val pendingCount = AtomicInteger(0)
    val lastUploadTime = AtomicLong(0L)
    val failureCount = AtomicInteger(0)
    val quotaExceededCount = AtomicInteger(0)
    var closed = false
    var paused = false

    val batchId = AtomicInteger(1)

    /**
     * Every construction registers one more JVM shutdown hook, and that hook keeps a reference to
     * this instance.
     */
    init {
        Runtime.getRuntime().addShutdownHook(ShutdownHook(this))
    }



    abstract fun createBatch(events: ArrayList<RecordEvent>, timestamp: String) : SimpleUrlResponse

    abstract suspend fun sendBatch(
        batch: SimpleUrlResponse,
        timestamp: String
    ): HttpUploaderSendBatchResult

    companion object {
        internal suspend fun uploadBatch(
            uploader: UploadContext,
            batch: SimpleUrlResponse,
            timestamp: String
        ) {
            val dispatchers = uploader.dispatchers
            // Only codes 200 and 402 run the UploadFunction, which is awaited on the context's
            // dispatcher before any counter changes. A 500, for example, skips it, logs an error
            // and raises failureCount by one.
            val isSuccess = batch.code == 200
            val isQuota = batch.code == 402
            if (isSuccess || isQuota) {
                val deferred = dispatchers.scope.async(dispatchers.dispatcher) {
                    UploadFunction(UploadRequestBlock(uploader, timestamp)).invoke()
                }
                deferred.await()
            }
            if (isSuccess) {
                uploader.lastUploadTime.set(System.currentTimeMillis())
                uploader.failureCount.set(0)
            } else if (isQuota) {
                uploader.logger.warn("Quota exceeded (${batch.code}). Discarding data block without retry.")
                uploader.quotaExceededCount.incrementAndGet()
            } else {
                uploader.logger.error("Error response: ${batch.code}. Keeping data block for next upload attempt.")
                uploader.failureCount.incrementAndGet()
            }
        }
    }
}
