package com.amplitude.android.sessionreplay.config

import com.google.gson.annotations.SerializedName

/**
 * Sampling configuration from the remote config.
 *
 * @property captureEnabled Whether capture is enabled.
 * @property sampleRate Fraction of sessions to capture. 1.0 = all (default).
 */
data class SamplingConfig(
    @SerializedName("capture_enabled")
    val captureEnabled: Boolean? = true,
    @SerializedName("sample_rate")
    val sampleRate: Double? = 1.0,
)
