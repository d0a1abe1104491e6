/*
 * Delays by retryDelayMs, then queues a FLUSH on the upload channel if nothing is in flight;
 * flushScheduled blocks overlapping calls and is cleared even if the delay is cancelled.
 */
package com.amplitude

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class FlushScheduler(
    private val recorder: ContinuationUtils,
) {
    suspend operator fun invoke() {
        if (!currentCoroutineContext().isActive || !recorder.running || recorder.flushScheduled) return
        recorder.flushScheduled = true

        try {
            delay(recorder.retryDelayMs)
        } finally {
            recorder.flushScheduled = false
        }

        if (recorder.inFlightCount.get() == 0) {
            recorder.uploadChannel.trySend(WriteQueueMessage(WriteQueueMessageType.FLUSH, null))
        }
    }
}
