/*
 * Wraps a console payload under the fixed plugin name "rrweb/console@1" for Gson serialization.
 * Equality and hashing cover both the plugin and the payload.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class EventData(payload: ConsolePayload) {
    @SerializedName("plugin")
    private val plugin: String = "rrweb/console@1"

    /**
     * Declared as Any, so any payload object is stored as given.
     */
    @SerializedName("payload")
    private val payload: Any = payload

    override fun toString(): String {
        return "RRPluginData(plugin=$plugin, payload=$payload)"
    }

    /**
     * Every instance has the same plugin value, so in practice both hash and equality depend only
     * on the payload.
     */
    override fun hashCode(): Int {
        return payload.hashCode() + plugin.hashCode() * 31
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EventData) {
            return false
        }
        if (plugin != other.plugin) {
            return false
        }
        if (payload != other.payload) {
            return false
        }
        return true
    }
}
