/*
 * Wraps a SessionReplayInternal as a function value that passes each list of events to its
 * background-queue storage method.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StoreEventsFunction(private val sessionReplay: SessionReplayInternal) : (List<Any>) -> Unit {
    override fun invoke(events: List<Any>) {
        sessionReplay.storeEventsForSessionInBackgroundQueue(events)
    }
}
