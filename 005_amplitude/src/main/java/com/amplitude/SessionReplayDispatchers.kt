/*
 * Pairs the replay instance, used as the coroutine scope, with two single-thread dispatchers for
 * I/O and sending; launch starts blocks on the send thread.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

internal class SessionReplayDispatchers(replayInternal: SessionReplayInternal) {
    val scope: CoroutineScope = replayInternal
    val ioDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val sendDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        // A third single-thread dispatcher is created but not kept.
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        // Every block started here shares the one send thread, so their code never runs in
        // parallel, though suspended blocks may interleave.
        scope.launch(sendDispatcher, block = LaunchScopeLambda(block, null))
    }
}
