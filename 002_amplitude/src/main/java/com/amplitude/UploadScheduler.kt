package com.amplitude

import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlin.time.toDuration
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay

internal class UploadScheduler {
    internal val attemptCount = AtomicInteger(0)

    /**
     * Waits for a backoff delay with jitter chosen by the current attempt count,
     * then invokes the callback. Increments the attempt count when it returns true.
     *
     * @param shouldRetry (Boolean) -> Boolean callback invoked after the delay
     */
    internal suspend fun retryWithBackoff(shouldRetry: UploadTriggerPredicate) {
        // Clamped to the last index, so every attempt from the fifth on keeps the 300s base delay.
        val delayTimes = retryDelays[minOf(attemptCount.get(), retryDelays.lastIndex)]
        val jitter = delayTimes / 2
        // Delay ranges from half to one and a half times the base, e.g. base 8000 gives
        // 4000..12000 ms.
        val delayWithJitter =
            (Random.nextLong(delayTimes + 1) + jitter).toDuration(DurationUnit.MILLISECONDS)
        delay(delayWithJitter)
        // The count only grows and is never reset in this class.
        if (shouldRetry(true)) {
            attemptCount.incrementAndGet()
        }
    }

    companion object {
        /**
         * Base delays in milliseconds for each retry attempt.
         * These values correspond to 1s, 8s, 32s, 128s, and 300s respectively.
         */
        private val retryDelays = listOf(1_000L, 8_000L, 32_000L, 128_000L, 300_000L)
    }
}
