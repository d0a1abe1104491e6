/*
 * Holds a one-slot task channel, and on construction starts a coroutine on the main dispatcher
 * that drains it through TaskQueueDrainer.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class TaskQueue(coroutineScope: CoroutineScope, val logger: SessionReplayLogger) {
    /**
     * While one task is waiting in the buffer, any further send is dropped rather than queued.
     */
    val taskChannel = Channel<() -> Unit>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_LATEST)

    init {
        coroutineScope.launch(Dispatchers.Main) {
            val drainer = TaskQueueDrainer(this@TaskQueue)
            drainer.drain()
        }
    }
}
