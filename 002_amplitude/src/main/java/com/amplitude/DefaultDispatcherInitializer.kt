/*
 * A stateless singleton supplier that returns the shared Dispatchers.Default on every call.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Supplies the default (CPU-bound) dispatcher.
 */
internal object DefaultDispatcherInitializer : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher = Dispatchers.Default
}
