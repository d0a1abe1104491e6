/*
 * Each call creates a new single-thread executor as a dispatcher, so its tasks run one at a time.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : () -> CoroutineDispatcher {
    override fun invoke() = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
