/*
 * Plugin payload for Gson, and wrapping an RRConsolePayload sets the plugin name to
 * rrweb/console@1.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal data class RRPluginData(
    @SerializedName("plugin")
    private val plugin: String,
    @SerializedName("payload")
    private val payload: Any
) {
    constructor(payload: RRConsolePayload) : this("rrweb/console@1", payload)
}
