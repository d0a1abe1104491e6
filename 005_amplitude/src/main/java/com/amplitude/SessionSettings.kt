/*
 * When invoked, forwards the received events to the session replay's background storage queue.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class SessionSettings(private val sessionReplay: SessionReplayInternal) : (List<Any>) -> Unit {
    override fun invoke(events: List<Any>) {
        sessionReplay.storeEventsForSessionInBackgroundQueue(events)
    }
}
