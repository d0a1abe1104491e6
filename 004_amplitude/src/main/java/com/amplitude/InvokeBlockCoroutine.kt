/*
 * Runs the stored suspend block in the caller's coroutine, with the held scope as receiver.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

private class InvokeBlockCoroutine(
    private val scope: CoroutineScope,
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run() {
        block.invoke(scope)
    }
}
