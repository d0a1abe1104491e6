/*
 * Each invocation creates a new single-thread executor and returns it wrapped as a coroutine
 * dispatcher.
 */
package com.amplitude

import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

internal object SingleThreadExecutorFactory : () -> Any {
    override fun invoke(): Any {
        val executor = Executors.newSingleThreadExecutor()
        return executor.asCoroutineDispatcher()
    }
}
