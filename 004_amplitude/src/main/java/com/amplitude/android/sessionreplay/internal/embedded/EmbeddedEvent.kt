package com.amplitude.android.sessionreplay.internal.embedded

import com.google.gson.JsonObject

/**
 * Structured event with a type, JSON data and a timestamp.
 */
internal class EmbeddedEvent {
    /**
     * -1 marks an event whose type has not been set.
     */
    var type: Int = -1
    var data: JsonObject = JsonObject()
    var timestamp: Long = 0
}
