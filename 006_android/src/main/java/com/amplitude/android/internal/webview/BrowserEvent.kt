/*
 * Mutable holder pairing an integer event type with a JSON payload and timestamp.
 */
package com.amplitude.android.internal.webview

import com.google.gson.JsonObject

/**
 * Browser event.
 */
internal class BrowserEvent {
    var type: Int = -1

    /**
     * Starts as an empty, non-null JSON object.
     */
    var data: JsonObject = JsonObject()

    var timestamp: Long = 0
}
