/*
 * Base for upload managers whose subclasses build and send block requests; construction registers
 * a shutdown hook and sets up atomic counters and two unlimited channels. handleResponse sorts a
 * response by code and acts on the given uploader, not on this instance: 200 and 402 delete the
 * stored block, 200 also records the current time and zeroes failureCount, 402 logs a warning and
 * bumps discardedCount, and any other code logs an error, keeps the block and bumps failureCount.
 */
package com.amplitude

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.channels.Channel

internal abstract class UploadManager(
    internal val uploadState: PreferenceStore,
    internal val scope: SessionReplayDispatchers,
    internal val logger: DiagnosticsLogger,
    internal val config: DailyUploadLimiter,
) {
    internal var pendingBlocks: List<String> = emptyList()

    private val inFlightCount =
        AtomicInteger(
            0,
        )

    internal val lastSuccessTime =
        AtomicLong(
            0,
        )

    internal val failureCount =
        AtomicInteger(
            0,
        )

    internal val discardedCount =
        AtomicInteger(
            0,
        )

    private val counter =
        AtomicInteger(
            1,
        )

    private var paused = false

    private var closed = false

    /**
     * Unlimited capacity means a send never suspends for lack of room.
     */
    private val sendChannel =
        Channel<(suspend () -> Unit)>(Channel.UNLIMITED)

    internal val resultChannel =
        Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        val runtime = Runtime.getRuntime()
        // Every constructed instance adds its own hook, and ChannelShutdownThread receives this
        // manager.
        runtime.addShutdownHook(ChannelShutdownThread(this))
    }

    protected suspend fun handleResponse(
        uploader: SessionReplayUploader,
        response: SimpleUrlResponse,
        blockUri: String,
    ) {
        val success = response.code == 200
        val quotaExceeded = response.code == 402

        // Only codes other than 200 and 402 leave the block stored for a later attempt; deletion
        // runs through the uploader's io scope.
        if (success || quotaExceeded) {
            uploader.scope.io {
                uploader.uploadState.deleteBlock(
                    blockUri,
                )
            }
        }

        when {
            success -> {
                uploader.lastSuccessTime.set(System.currentTimeMillis())
                // Zeroing here makes failureCount count only the failures since the last 200.
                uploader.failureCount.set(0)
            }

            quotaExceeded -> {
                uploader.logger.warn(
                    "Quota exceeded (${response.code}). " +
                        "Discarding data block without retry.",
                )

                uploader.discardedCount.incrementAndGet()
            }

            else -> {
                uploader.logger.error(
                    "Error response: ${response.code}. " +
                        "Keeping data block for next upload attempt.",
                )
                uploader.failureCount.incrementAndGet()
            }
        }
    }

    internal abstract fun buildRequest(
        blocks: ArrayList<*>,
        blockId: String,
    ): SimpleUrlResponse?

    internal abstract suspend fun sendRequest(
        request: SimpleUrlResponse,
        blockId: String,
    ): SessionReplayUploadResult?
}
