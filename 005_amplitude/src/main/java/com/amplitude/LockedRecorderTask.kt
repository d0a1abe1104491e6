package com.amplitude

import kotlinx.coroutines.sync.withLock

/**
 * Under the worker's mutex, clears the current URL and resets the channel.
 */
internal suspend inline fun resetLocked(worker: WebViewMessageChannel) {
    // Other code holding this mutex sees both changes together or neither.
    worker.mutex.withLock {
        worker.lastUrl = null
        worker.resetChannel()
    }
}
