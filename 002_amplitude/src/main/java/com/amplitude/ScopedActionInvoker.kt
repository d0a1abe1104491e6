/*
 * Wraps a suspending action so it can be invoked with a coroutine scope.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal class ScopedActionInvoker(private val action: suspend (CoroutineScope) -> Unit) {
    suspend operator fun invoke(scope: CoroutineScope) {
        action.invoke(scope)
    }
}
