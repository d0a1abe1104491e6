/*
 * Gson-serialized console record pairing a level string with its payload lines.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

data class RRConsolePayload(
    @SerializedName("level")
    val level: String,
    @SerializedName("payload")
    val payload: List<String>
)
