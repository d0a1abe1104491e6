/*
 * Clears the channel's last URL and then resets the channel while holding the channel's mutex.
 */
package com.amplitude

import kotlinx.coroutines.sync.withLock

internal class ClearAndFlushJob(
    private val channel: WebViewMessageChannel,
) {
    suspend fun run() {
        channel.mutex.withLock {
            channel.lastUrl = null
            channel.resetChannel()
        }
    }
}
