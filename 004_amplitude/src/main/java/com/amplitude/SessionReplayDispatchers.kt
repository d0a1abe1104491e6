/*
 * Creates separate single-thread dispatchers for network and storage work, and launches storage
 * jobs in the supplied scope. Because each executor has one thread, blocking work sent to the same
 * dispatcher never runs in parallel.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

internal class SessionReplayDispatchers(val scope: CoroutineScope) {
    val networkIODispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    val storageIODispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val retryDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    fun launchOnStorage(block: suspend CoroutineScope.() -> Unit) {
        // Fire-and-forget: the Job is not returned, so callers cannot await or cancel this block
        // on its own.
        scope.launch(storageIODispatcher, block = block)
    }
}
