package com.amplitude

import kotlinx.coroutines.delay

/**
 * Waits 30 seconds, then requests an upload when the owner is running and has pending work.
 */
internal class DelayedUploadLambda (val owner: ContinuationUtils) : suspend () -> Unit {
    override suspend fun invoke() {
        delay(30000L)
        // The upload is requested only if the owner is still running and has pending work once the
        // delay ends, because either may have changed meanwhile.
        if (owner.running && owner.activeCount.get() > 0) {
            owner.retryChannel.trySend("#!upload")
        }
    }
}
