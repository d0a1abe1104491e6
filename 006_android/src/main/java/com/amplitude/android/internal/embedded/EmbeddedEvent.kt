/*
 * Mutable holder pairing an integer type code with a Gson JSON payload and a timestamp; fields
 * start as -1, an empty object and 0.
 */
package com.amplitude.android.internal.embedded

import com.google.gson.JsonObject

internal class EmbeddedEvent {
    var type: Int = -1
    var data: JsonObject = JsonObject()
    var timestamp: Long = 0
}
