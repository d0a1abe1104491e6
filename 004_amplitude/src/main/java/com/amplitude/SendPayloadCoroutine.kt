package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine to send a payload through the sink.
 * @param sink The sink for storing events.
 * @param payload The payload to send.
 */
internal class SendPayloadCoroutine(val sink: SessionReplayUploadTask, val payload: String) : suspend CoroutineScope.() -> Unit {
    /**
     * Stores the payload through the sink's store. The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        this.sink.store.storeEvents(this.payload)
    }
}
