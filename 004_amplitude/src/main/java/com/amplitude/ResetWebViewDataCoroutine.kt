/*
 * Resets the handler's URL, loading flag and port pair while holding its mutex.
 */
package com.amplitude

import kotlinx.coroutines.sync.withLock

class ResetWebViewDataCoroutine(private val state: EmbeddedViewHandler) {
    suspend fun run() {
        state.mutex.withLock {
            state.url = null
            state.isLoading = false
            state.portPair.let {
                // The host port is closed before its reference is dropped, and a null port is
                // skipped.
                it.hostPort?.close()
                it.hostPort = null
                it.jsPort = null
                it.state = null
            }
        }
    }
}
