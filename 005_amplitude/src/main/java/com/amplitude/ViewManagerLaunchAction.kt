package com.amplitude

/**
 * Resets every job held by the manager and removes it from the job map.
 */
internal class ViewManagerLaunchAction(
    private val manager: ReplayEventHandler,
) {
    suspend fun resetJobs() {
        val it = manager.jobs.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            entry.value.reset()
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the map.
            it.remove()
        }
    }
}
