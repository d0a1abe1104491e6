/*
 * Runs a block and then clears the owner's job and jobSequence under owner.lock, even when the
 * block fails or is cancelled. It does so only if the owner still holds this coroutine's job.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.coroutineContext

internal class JobGuardedSuspendLambda(
    private val block: suspend () -> Unit,
    private val owner: ContinuationUtils
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Read before the block runs, so the later identity check compares against this
        // coroutine's own job.
        val job = coroutineContext[Job]
        try {
            block.invoke()
        } finally {
            // Reset the owner's state only if this job is still the active one
            synchronized(owner.lock) {
                if (owner.job === job) {
                    owner.job = null
                    owner.jobSequence = 0L
                }
            }
        }
    }
}
