/*
 * Holds a mutable browser event record with an integer type, a JSON payload and a timestamp, each
 * given a default value.
 */
package com.amplitude.android.internal.webview

import com.google.gson.JsonObject

public class WebViewCallbackListener {
    public class BrowserEvent {
        public var type: Int = -1
        public var data: JsonObject = JsonObject()
        public var timestamp: Long = 0
    }
}
