/*
 * Schedules a DelayedUploadRetry after a delay chosen by consecutive failures, capped at the last
 * RETRY_DELAYS entry.
 */
package com.amplitude

class DelayedRetryAction(
    private val target: SessionReplayLocalCacheProvider,
) : () -> Unit {
    override fun invoke() {
        val idx = target.failureTracker.consecutiveFailures.get().coerceAtMost(RETRY_DELAYS.lastIndex)
        target.scheduleAfter(RETRY_DELAYS[idx], DelayedUploadRetry(target))
    }
}
