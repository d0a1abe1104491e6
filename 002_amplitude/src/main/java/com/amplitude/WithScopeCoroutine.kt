/*
 * Runs the stored suspend block with the given scope as its receiver.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

class WithScopeCoroutine(
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run(scope: CoroutineScope) {
        block(scope)
    }
}
