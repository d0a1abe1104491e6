/*
 * Maps the JSON key defaultMaskLevel to maskLevel, which defaults to MEDIUM when no argument is
 * given.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

internal data class PrivacyConfig(
    @SerializedName("defaultMaskLevel")
    val maskLevel: MaskLevel? = MaskLevel.MEDIUM,
)
