package com.amplitude

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base for uploading stored data blocks: schedules upload jobs and retries or
 * discards a data block depending on the response status.
 */
abstract class ContinuationUtils internal constructor(
    internal val storage: EventStorage,
    internal val dispatchers: RemoteConfigProvider,
    internal val sessionReplayLogger: SessionReplayLogger,
    internal val uploadLimiter: UploadLimiter?,
) : LifecycleController {
    /**
     * Delay applied before re-queuing an upload after a 408, 5xx or negative status, 10000 ms or
     * 10 seconds.
     */
    internal val retryDelayMs: Long = 10000L
    private val maxPayloadSize: Int = 100000
    internal val maxBatchBytes: Long = 10 * 1024 * 1024
    internal val uploadScheduler: UploadScheduler = UploadScheduler()
    /**
     * Attempt count at which a block is discarded; with the check below a block is retried four
     * times, then dropped on the fifth failure.
     */
    private val maxRetries: Int = 5

    internal var pending: List<String> = emptyList()

    // Channels for upload scheduling
    internal val uploadChannel = Channel<Any>(capacity = Channel.UNLIMITED)
    internal val retryChannel = Channel<Any>(capacity = Channel.UNLIMITED)

    // Metrics counters
    internal val inFlightCount = AtomicInteger(0)
    internal val lastUploadTime = AtomicLong(0)
    private val retryCount = AtomicInteger(0)
    internal val quotaExceededCount = AtomicInteger(0)

    /**
     * Guards job and jobSequence so that replacing and cancelling the upload job happens
     * atomically.
     */
    internal val lock = Any()
    internal var job: Job? = null
    internal var jobSequence: Long = 0
    internal var running = false

    internal var flushScheduled = false

    internal val activeCount = AtomicInteger(1)

    private var retryLimitReached = false

    init {
        // Ensure our coroutines are cancelled when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(ShutdownThread(this))
    }

    /**
     * Schedules [block] as the upload job, unless a job with the same or a later
     * sequence is already scheduled.
     */
    fun scheduleJob(sequence: Long, block: suspend () -> Unit) {
        synchronized(lock) {
            if (!running) return
            val current = job
            // A stale or duplicate sequence never replaces the scheduled job; only a strictly
            // larger sequence wins.
            if (current != null && sequence <= jobSequence) return
            // The old job is cleared and the new sequence recorded before cancelling, so a
            // concurrent cancelJob sees a consistent state.
            job = null
            jobSequence = sequence
            current?.cancel()
            job = dispatchers.launch(dispatchers.dispatcher) {
                block()
            }
        }
    }

    /**
     * Cancel the current upload job
     */
    fun cancelJob() {
        val oldJob: Job?
        synchronized(lock) {
            // The job is taken out under the lock but cancelled outside it, so cancellation
            // handlers never run while the lock is held.
            oldJob = job
            job = null
            // Resetting to 0 lets the next scheduleJob with any positive sequence start a new job.
            jobSequence = 0
        }
        oldJob?.cancel()
    }

    // Lifecycle
    final override fun start() {
        // Repeated start calls are ignored while running.
        if (running) return
        running = true

        dispatchers.launchTask {
            ObserveUploadTriggerLambda(this@ContinuationUtils)()
        }

        dispatchers.launch(dispatchers.dispatcherProvider) {
            UploadLoop(this@ContinuationUtils).run()
        }

        // A flush request wakes the upload loop.
        dispatchers.launchTask {
            for (message in uploadChannel) retryChannel.trySend(message)
        }
    }

    final override fun flush() {
        uploadChannel.trySend(WriteQueueMessage(WriteQueueMessageType.FLUSH, null))
    }

    final override fun shutdown() {
        // Cleared first so a scheduleJob racing with shutdown returns without launching a new job.
        running = false
        cancelJob()
        // Cancelled channels reject later trySend calls, so pending retries are dropped.
        retryChannel.cancel()
        uploadChannel.cancel()
    }

    final override fun pause() {
    }

    final override fun resume() {
    }

    /**
     * Clears the retry state and cancels the scheduled upload job.
     */
    fun resetState() {
        // Called after every terminal outcome, so the retry budget applies per data block and not
        // across blocks.
        retryCount.set(0)
        retryLimitReached = false
        uploadScheduler.attemptCount.set(0)
        cancelJob()
        dispatchers.launchTask {
            ObserveUploadTriggerLambda(this@ContinuationUtils)()
        }
    }

    /**
     * Handles a data block that was too large: when it can be split, another upload
     * is triggered and true is returned; otherwise the block is discarded.
     */
    suspend fun uploadPayload(payload: String): Boolean {
        val splitOk = kotlin.jvm.internal.Ref.BooleanRef()
        dispatchers.runAsync {
            // A true result means the block was split into smaller stored blocks.
            LogFileSplitter(splitOk, this@ContinuationUtils, payload)()
        }.await()
        if (splitOk.element) {
            sessionReplayLogger.logger?.warn("Payload too large. Split data block and retrying.")
            resetState()
            // trySend on the unlimited channel only fails once the channel is cancelled; then the
            // retry is dropped silently.
            retryChannel.trySend("#!upload")
            return true
        } else {
            sessionReplayLogger.logger?.warn(
                "Payload too large for a single event. Discarding data block."
            )
            // An unsplittable block is removed from storage so it is not uploaded again.
            deletePayload(payload)
            resetState()
            return false
        }
    }

    /**
     * Increment retry count and either retry or discard the payload.
     * Returns true if retry was scheduled, false if discarded.
     */
    suspend fun retryOrDiscard(
        payload: String?,
        retryAction: () -> Any?,
    ): Boolean {
        // Counted before the check, so the 5th consecutive failure is the one that discards.
        retryCount.incrementAndGet()
        if (retryCount.get() < maxRetries) {
            retryAction()
            return true
        }
        sessionReplayLogger.error("Max retries ($maxRetries) exceeded. Discarding data block.")
        retryLimitReached = true
        // A null payload only ends the retries; nothing is removed from storage.
        if (payload != null) {
            deletePayload(payload)
        }
        resetState()
        return false
    }

    /**
     * Handles the response of an upload.
     *
     * @param response The HTTP response handle.
     * @param payload The uploaded data block.
     * @param data The data that was uploaded.
     */
    abstract suspend fun handleSuspend(
        response: HttpResponseHandle,
        payload: String,
        data: ArrayList<String>,
    ): Boolean

    /**
     * Performs the upload of [data] for the data block [payload].
     */
    abstract fun buildRequest(
        data: ArrayList<String>,
        payload: String,
    ): HttpResponseHandle

    /**
     * Removes the data block [payload] from storage.
     */
    suspend fun deletePayload(payload: String) {
        dispatchers.runAsync {
            (storage as BaseSessionStorage).delete(payload)
        }.await()
    }

    companion object {
        /**
         * Handles an upload response by its status code: success and terminal errors
         * discard the data block, 413 tries to split it, other errors retry it.
         *
         * @return whether another upload of the data block was scheduled.
         */
        suspend fun handleResponse(
            owner: ContinuationUtils,
            response: HttpResponseHandle,
            payload: String,
        ): Boolean {
            val code = response.code

            return when {
                // Any 2xx counts as delivered: the block is removed and the retry state cleared.
                code in 200..299 -> {
                    owner.deletePayload(payload)
                    owner.lastUploadTime.set(System.currentTimeMillis())
                    owner.resetState()
                    false
                }

                // 402 is terminal and is also counted in quotaExceededCount.
                code == 402 -> {
                    owner.sessionReplayLogger.warn(
                        "Quota exceeded ($code). Discarding data block without retry.",
                    )
                    owner.deletePayload(payload)
                    owner.quotaExceededCount.incrementAndGet()
                    owner.resetState()
                    false
                }

                code == 413 -> {
                    owner.uploadPayload(payload)
                }

                // 429 re-queues right away without retryDelayMs, but still spends one retry.
                code == 429 -> {
                    owner.sessionReplayLogger.error(
                        "Error response: $code. Keeping data block for next upload attempt.",
                    )
                    owner.retryOrDiscard(payload) {
                        owner.dispatchers.launchTask {
                            owner.retryChannel.trySend("#!upload")
                        }
                    }
                }

                // All remaining 4xx and 0–199/300–399 codes are terminal; 408 falls through to
                // delayed retry.
                code != 408 && code < 500 && code >= 0 -> {
                    owner.sessionReplayLogger.error(
                        "Terminal error response: $code. Discarding data block without retry.",
                    )
                    owner.deletePayload(payload)
                    owner.resetState()
                    false
                }

                else -> {
                    owner.sessionReplayLogger.error(
                        "Error response: $code. Keeping data block for next upload attempt.",
                    )
                    owner.retryOrDiscard(payload) {
                        owner.dispatchers.launch(owner.dispatchers.dispatcherProvider) {
                            delay(owner.retryDelayMs)
                            owner.retryChannel.trySend("#!upload")
                        }
                    }
                }
            }
        }
    }
}
