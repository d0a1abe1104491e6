package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] with the given scope.
 */
internal class ScopedSuspendLambda(
    private val block: suspend (CoroutineScope) -> Unit,
) {
    /**
     * Suspends until block finishes and propagates whatever it throws.
     */
    suspend fun invokeSuspend(scope: CoroutineScope) {
        block(scope)
    }
}
