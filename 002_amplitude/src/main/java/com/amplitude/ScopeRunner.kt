package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] in the given coroutine scope.
 */
internal class ScopeRunner(
    private val block: suspend CoroutineScope.() -> Unit
) {

    /**
     * Runs the block.
     *
     * @param scope coroutine scope the block runs in
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The block runs in the caller's coroutine, so its failures and cancellation pass straight
        // to the caller.
        block.invoke(scope)
    }

}
