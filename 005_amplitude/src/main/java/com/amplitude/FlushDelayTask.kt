package com.amplitude

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Sends a [ChannelCommand.FLUSH] after a 10 second delay, unless one is already pending.
 */
private class FlushDelayTask(private val owner: UploadManager) {
    suspend fun run(scope: CoroutineScope) {
        // Returns unless the scope is active, the owner is paused and no delay is already pending.
        if (!scope.isActive || !owner.paused || owner.closed) {
            return
        }
        // `closed` marks a pending delay until the flush is queued.
        owner.closed = true
        delay(10_000L)
        owner.sendChannel.trySend(WriteQueueMessage(ChannelCommand.FLUSH, null))
        owner.closed = false
    }
}
