/*
 * Tagged payload that Gson writes under the keys tag and payload.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.Diagnostics
import com.google.gson.annotations.SerializedName

internal data class RRCustomData(
    @SerializedName("tag")
    private val tag: String,
    @SerializedName("payload")
    private val payload: Any
) {
    /**
     * A Diagnostics.StateSnapshot is always tagged debug-info.
     */
    constructor(payload: Diagnostics.StateSnapshot) : this("debug-info", payload)
}
