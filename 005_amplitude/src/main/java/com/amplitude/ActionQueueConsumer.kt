/*
 * Runs queued actions in order, logs any failure without stopping the loop, and pauses between
 * actions so rapid sends collapse into the single buffered slot.
 */
package com.amplitude

import kotlinx.coroutines.delay

class ActionQueueConsumer(private val queue: ActionQueue) {

    suspend fun consume() {
        for (action in queue.channel) {
            runCatching {
                action.invoke()
                delay(INTER_ACTION_DELAY_MS)
            }.onFailure { error ->
                queue.dispatcher.errorWithStack(error, DebouncerErrorMessage)
            }
        }
    }

    companion object {

        private const val INTER_ACTION_DELAY_MS = 100L
    }
}
