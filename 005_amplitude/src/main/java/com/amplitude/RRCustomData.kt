/*
 * Gson-serialized tagged custom data; the secondary constructor fixes the tag to "debug-info" when
 * wrapping diagnostics debug info.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class RRCustomData(
    @SerializedName("tag")
    val tag: String,
    @SerializedName("payload")
    val payload: Any
) {
    constructor(payload: Diagnostics.DebugInfo) : this("debug-info", payload)
}
