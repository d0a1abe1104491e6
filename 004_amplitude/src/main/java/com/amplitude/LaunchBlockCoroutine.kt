/*
 * Calls the suspend block in the caller's coroutine, passing the held scope as receiver.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

private class LaunchBlockCoroutine(
    private val scope: CoroutineScope,
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run() {
        block.invoke(scope)
    }
}
