/*
 * A Gson-serialized console plugin record. Its plugin name is fixed, so in practice equality and
 * hashing vary only with the payload.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class EventData(
    payload: ConsolePayload,
) {
    @SerializedName("plugin") private val plugin: String = "rrweb/console@1"
    @SerializedName("payload") private val payload: Any = payload

    override fun toString(): String {
        return "RRPluginData(plugin=$plugin, payload=$payload)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is EventData) return false
        if (this.plugin != other.plugin) return false
        if (this.payload != other.payload) return false
        return true
    }

    /**
     * Computes the plugin hash times 31, plus the payload hash. It agrees with equals because both
     * use the same two fields.
     */
    override fun hashCode(): Int {
        var result = plugin.hashCode() * 31
        result += payload.hashCode()
        return result
    }
}
