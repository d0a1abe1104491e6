package com.amplitude

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class FlushScheduler(
    private val recorder: SessionStorageHolder,
) {
    suspend operator fun invoke() {
        // Coalesces requests: while a flush is pending, or once closed or not recording, calls
        // return.
        if (!currentCoroutineContext().isActive || !recorder.isRecording || recorder.flushScheduled || recorder.closed) return
        recorder.flushScheduled = true

        delay(recorder.flushDelayMillis)

        recorder.flushScheduled = false

        // No flush while writes are still pending.
        if (recorder.pendingCounter.get() == 0) {
            recorder.messageChannel.trySend(WriteQueueMessage(WriteQueueMessageType.FLUSH, null))
        }
    }
}
