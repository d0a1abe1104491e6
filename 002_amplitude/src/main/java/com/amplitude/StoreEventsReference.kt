/*
 * Adapts the internal's background-queue event storage call to a plain function that takes a list
 * of events.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StoreEventsReference(private val internal: SessionReplayInternal) : (List<Any>) -> Unit {
    override fun invoke(events: List<Any>) {
        internal.storeEventsForSessionInBackgroundQueue(events)
    }
}
