/*
 * Builds, only when invoked, a log message holding the meta event serialized to JSON with the
 * session replay's Gson instance, so the serialization cost is deferred.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal

class MetaEventLogger(
    private val sessionReplay: SessionReplayInternal,
    private val metaEvent: MetaEvent
) : ()->String {

    private fun createdMetaEventMessage(): String {
        return "Created meta event ${sessionReplay.gson.toJson(metaEvent)}"
    }

    override fun invoke(): String {
        return createdMetaEventMessage()
    }

}
