/*
 * Adapts SessionReplayInternal into a function that passes each event list to
 * storeEventsForSessionInBackgroundQueue.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class SessionReplayStorageFunction(private val receiver: SessionReplayInternal) : (List<Any?>) -> Unit {
    override fun invoke(events: List<Any?>) {
        receiver.storeEventsForSessionInBackgroundQueue(events)
    }
}
