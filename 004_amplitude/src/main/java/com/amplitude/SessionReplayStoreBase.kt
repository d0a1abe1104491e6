package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class for the various Session Replay Store implementations
 */
internal abstract class SessionReplayStoreBase(
    val storeEvents: (Session) -> Unit,
    val scope: SessionReplayInternal,
    val mainDispatcher: MainCoroutineDispatcher,
) {
    /**
     * Holds all the outstanding work being tracked, keyed by session.
     */
    val jobsBySession = mutableMapOf<String, CallbackHolder>()

    /**
     * Flags every job that is still pending.
     */
    fun flagPendingJobs() {
        // Only sets the flag; jobs are neither cancelled nor removed, and jobs that are not
        // pending are left unchanged.
        jobsBySession.values
            .filter { it.isPending }
            .forEach { it.flagged = true }
    }
}
