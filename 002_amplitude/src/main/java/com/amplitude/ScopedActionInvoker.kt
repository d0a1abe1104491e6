package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal class ScopedActionInvoker(private val action: ScopeAction) {
    /**
     * The operator lets callers write invoker(scope) inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        action.invoke(scope)
    }
}
