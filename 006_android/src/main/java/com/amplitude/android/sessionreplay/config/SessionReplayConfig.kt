/*
 * Holds the privacy and sampling settings, both optional, which Gson maps from Android-specific
 * JSON keys.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

data class SessionReplayConfig(
    @SerializedName("sr_android_privacy_config")
    val privacyConfig: RemotePrivacyConfig? = null,
    @SerializedName("sr_android_sampling_config")
    val samplingConfig: SamplingConfig? = null,
)
