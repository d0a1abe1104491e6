/*
 * Adapts a suspend block with a CoroutineScope receiver into a suspend function that takes the
 * scope.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal class ScopedSuspendLambda(
    private val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        block(receiver)
    }
}
