/*
 * Each call creates a dispatcher backed by its own new single-thread executor, so work sent to it
 * runs one task at a time.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

internal object SingleThreadDispatcherFactory : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
