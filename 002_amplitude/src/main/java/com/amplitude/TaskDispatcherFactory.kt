/*
 * Makes a new single-thread coroutine dispatcher on each call; instance is one shared factory.
 */
package com.amplitude

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Each call creates its own single-thread dispatcher, so tasks launched on it run in order.
 */
internal class TaskDispatcherFactory : () -> CoroutineDispatcher {
    /**
     * Each dispatcher keeps its own thread until the dispatcher is closed.
     */
    override fun invoke(): CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    companion object {
        @JvmField
        val instance = TaskDispatcherFactory()
    }
}
