/*
 * Gson payload for custom events; the public constructor fixes the tag to "debug-info" for state
 * snapshots.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal data class RRCustomData private constructor(
    @SerializedName("tag") private val tag: String,
    @SerializedName("payload") val payload: Any,
) {
    constructor(payload: StateSnapshot) : this("debug-info", payload)
}
