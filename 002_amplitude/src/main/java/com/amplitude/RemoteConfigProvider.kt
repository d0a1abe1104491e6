package com.amplitude

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * A SupervisorJob as job keeps one failing child from cancelling its siblings.
 */
class RemoteConfigProvider : CoroutineScope {
    /**
     * Parent job, for augmenting structured concurrency
     */
    val job = SupervisorJob()

    /**
     * Provides the CoroutineContext for this class
     *
     * This is used on the launch coroutine builder for the CoroutineScope
     */
    override val coroutineContext: CoroutineContext by lazy(CoroutineContextFactory(this))

    val executorFactory by lazy(SingleThreadExecutorFactory)

    val dispatcherProvider by lazy(TaskDispatcherFactory.instance)

    /**
     * This is the lazy dispatcher
     */
    val dispatcher by lazy(SingleThreadDispatcherFactory)

    fun launchTask(block: suspend CoroutineScope.() -> Unit) {
        // Runs on dispatcherProvider, not the lazy dispatcher; nothing is returned to the caller.
        launch(context = dispatcherProvider) { block() }
    }

    fun <T> runAsync(block: suspend CoroutineScope.() -> T): Deferred<T> {
        // Failures of block surface when the caller awaits the Deferred.
        return async(context = dispatcherProvider) { block() }
    }
}
