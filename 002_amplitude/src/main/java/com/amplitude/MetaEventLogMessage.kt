/*
 * Builds the log line, with the meta event serialized to JSON, only when the logger invokes it.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class MetaEventLogMessage(
    private val sessionReplay: SessionReplayInternal,
    private val metaEvent: MetaEvent,
) : () -> String {
    override fun invoke(): String = "Created meta event ${sessionReplay.gson.toJson(metaEvent)}"
}
