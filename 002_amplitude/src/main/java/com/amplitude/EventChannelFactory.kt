/*
 * Returns a one-slot action channel whose Main-thread consumer, launched in the session scope,
 * runs each action, pauses 100 ms, and logs and continues past errors.
 */
package com.amplitude

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class EventChannelFactory(
    private val sessionScope: SessionReplayScope
) : () -> Channel<() -> Unit> {
    override fun invoke(): Channel<() -> Unit> {
        // DROP_LATEST keeps only one waiting action; for example, three sends during the pause
        // keep only the first.
        val channel = Channel<() -> Unit>(
            capacity = 1,
            onBufferOverflow = BufferOverflow.DROP_LATEST,
        )
        sessionScope.scope.launch(Dispatchers.Main) {
            for (c in channel) {
                try {
                    c()
                    delay(100L)
                } catch (e: Throwable) {
                    sessionScope.logger.errorWithStack(e, DebouncerErrorMessage)
                }
            }
        }
        return channel
    }
}
