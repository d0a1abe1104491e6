/*
 * Cancels each tracked session entry and clears the store's map.
 */
package com.amplitude

internal class ClearSessionJobsCoroutine(private val store: SessionReplayStoreBase) {
    fun run() {
        val iterator = store.jobsBySession.entries.iterator()
        while (iterator.hasNext()) {
            iterator.next().value.cancel()
            // Removing through the iterator avoids concurrent modification errors.
            iterator.remove()
        }
    }
}
