/*
 * Wraps replayInternal.eventToJson as a function value; a null result passes through unchanged.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class EventToJsonFunction(private val replayInternal: SessionReplayInternal) : (RREvent) -> String? {
    override fun invoke(event: RREvent): String? {
        return replayInternal.eventToJson(event)
    }
}
