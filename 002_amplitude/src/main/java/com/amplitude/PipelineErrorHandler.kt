/*
 * Launches the wait in the owner's scope and returns the Job. trySend never suspends, so a send
 * the channel refuses is simply dropped.
 */
package com.amplitude

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Retry action after a failed upload pass: asks for another pass once the retry delay has passed.
 */
internal class PipelineErrorHandler(private val owner: ContinuationUtils) : () -> Any? {
    override fun invoke(): Any? = owner.dispatchers.launch(owner.dispatchers.dispatcherProvider) {
        delay(owner.retryDelayMs)
        owner.retryChannel.trySend("#!upload")
    }
}
