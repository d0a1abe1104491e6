package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Message emitted when Session Replay creates a meta event.
 */
internal class MetaEventMessage(private val internal: SessionReplayInternal, private val metaEvent: MetaEvent) : () -> String {
    override fun invoke(): String {
        // Serialises the whole meta event each time the message is evaluated, so keep it lazy.
        return "Created meta event ${internal.gson.toJson(metaEvent)}"
    }

}
