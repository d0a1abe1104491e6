/*
 * Console entry for Gson, with a level string and its message lines under the keys level and
 * payload.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal data class RRConsolePayload(
    @SerializedName("level")
    private val level: String,
    @SerializedName("payload")
    private val payload: List<String>
)
