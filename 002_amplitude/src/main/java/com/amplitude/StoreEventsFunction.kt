/*
 * Hands each event list unchanged to SessionReplayInternal.storeEventsForSessionInBackgroundQueue.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StoreEventsFunction(
    private val sr: SessionReplayInternal,
) : (List<Any>) -> Unit {
    override fun invoke(events: List<Any>) {
        sr.storeEventsForSessionInBackgroundQueue(events)
    }
}
