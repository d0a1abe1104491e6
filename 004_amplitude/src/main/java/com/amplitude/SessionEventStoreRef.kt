/*
 * Wraps SessionReplayInternal as a callback that takes a list of payloads and passes each list
 * unchanged to storeEventsForSessionInBackgroundQueue.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Function reference to [SessionReplayInternal.storeEventsForSessionInBackgroundQueue].
 */
internal class SessionEventStoreRef(
    private val internal: SessionReplayInternal,
) : (List<Any>) -> Unit {
    override fun invoke(payloads: List<Any>) {
        internal.storeEventsForSessionInBackgroundQueue(payloads)
    }
}
