/*
 * Masking strictness levels, which Gson serializes as lowercase names; MEDIUM is marked as the
 * default.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

enum class MaskLevel {
    @SerializedName("light")
    LIGHT,

    // Default
    @SerializedName("medium")
    MEDIUM,

    @SerializedName("conservative")
    CONSERVATIVE,
}
