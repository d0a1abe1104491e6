/*
 * Holds one console log entry, a level and its text parts, which Gson writes under fixed keys.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

// Console log payload
internal data class ConsolePayload(
    @SerializedName("level") val level: String,
    @SerializedName("payload") val payload: List<String>,
) {
    override fun toString(): String = "RRConsolePayload(level=$level, payload=$payload)"
}
