/*
 * Adapts a suspend block with a CoroutineScope receiver into a plain suspend function that takes
 * the scope as an argument.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal class CoroutineDelegateLambda(
    private val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) {
        block.invoke(s)
    }
}
