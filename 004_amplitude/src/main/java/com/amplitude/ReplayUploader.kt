/*
 * Base for uploading stored session replay blocks: subclasses turn a block's events into a request
 * and send it. UploadLoop treats dataChannel as a trigger and walks pendingData. handleResponse
 * then decides per response whether a block's file is deleted or kept for another try, tracking
 * the last success time and consecutive failures. Construction also registers a shutdown hook.
 */
package com.amplitude

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

abstract class ReplayUploader(
    val storage: KeyValueStorage,
    val dispatchers: SessionReplayDispatchers,
    val logger: DiagnosticLogger,
    val uploadGate: BandwidthThrottler
) {

    /**
     * Non-empty while an upload pass is working through file keys; UploadLoop checks it to drop
     * overlapping triggers.
     */
    internal var pendingData: List<String> = emptyList()

    private val uploadChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * Unlimited capacity, so sending a trigger never suspends the sender.
     */
    val dataChannel = Channel<String>(Channel.UNLIMITED)

    abstract suspend fun sendRequest(request: SimpleUrlResponse, id: String)

    internal val inFlightCount = AtomicInteger(0)
    internal val lastUploadTime = AtomicLong(0)
    internal val failureCount = AtomicInteger(0)
    private var closed = false
    private var finished = false

    private val pendingBlocks = AtomicInteger(1)

    init {
        Runtime.getRuntime()
            .addShutdownHook(ShutdownHook(this))
    }

    companion object {
        /**
         * On HTTP 200 the stored block is deleted on the storage IO dispatcher and awaited, and
         * only then is success time stamped and failureCount reset. Any other code keeps the file
         * for the next pass and increments failureCount.
         */
        suspend fun handleResponse(
            uploader: SessionReplayUploadTask,
            response: SimpleUrlResponse,
            id: String
        ) {
            val responseCode = response.code
            if (responseCode == HttpURLConnection.HTTP_OK) {
                uploader.dispatchers.scope.async(uploader.dispatchers.storageIODispatcher) {
                    uploader.storage.removeSessionReplayFile(id)
                }.await()
                uploader.lastUploadTime.set(System.currentTimeMillis())
                uploader.failureCount.set(0)
            } else {
                uploader.logger.error(
                    "Error response: $responseCode. Keeping data block for next upload attempt."
                )
                uploader.failureCount.incrementAndGet()
            }
        }
    }

    abstract fun buildRequest(data: ArrayList<RecordingEvent>, id: String): SimpleUrlResponse

}
