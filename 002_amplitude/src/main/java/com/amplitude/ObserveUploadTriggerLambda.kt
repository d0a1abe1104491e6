/*
 * Hands the owner's upload scheduler a predicate built on the same owner and suspends in
 * retryWithBackoff.
 */
package com.amplitude

internal class ObserveUploadTriggerLambda(private val owner: ContinuationUtils) : suspend () -> Unit {
    override suspend fun invoke() {
        val scheduler = owner.uploadScheduler
        scheduler.retryWithBackoff(UploadTriggerPredicate(owner))
    }
}
