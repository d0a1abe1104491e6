/*
 * Sends one FLUSH after a 10-second delay once the owner is closed, with finished blocking
 * overlapping runs meanwhile.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.delayedFlush(owner: ReplayUploader) {
  if (isActive && owner.closed && !owner.finished) {
    owner.finished = true
    delay(10_000)
    owner.uploadChannel.trySend(WriteQueueMessage(ChannelMessageType.FLUSH, null))
    owner.finished = false
  }
}
