/*
 * Adapts SessionReplayInternal.eventToJson into a plain function from recording event to JSON
 * string.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class EventToJsonReference(private val sessionReplay: SessionReplayInternal) : (RREvent) -> String {
  override fun invoke(recordingEvent: RREvent): String {
    return sessionReplay.eventToJson(recordingEvent)
  }
}
