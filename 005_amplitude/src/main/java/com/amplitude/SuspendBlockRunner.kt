package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] with [scope] as its argument.
 */
internal suspend inline fun runBlock(scope: CoroutineScope, block: suspend (CoroutineScope) -> Unit) {
    // Runs the block in the caller's coroutine; no new coroutine or dispatcher is started.
    block.invoke(scope)
}
