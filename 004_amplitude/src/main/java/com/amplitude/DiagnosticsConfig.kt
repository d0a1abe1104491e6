package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Session Replay configuration summary.
 */
internal data class DiagnosticsConfig(
    @SerializedName("sampleRate")
    val sampleRate: Double,
    @SerializedName("maskLevel")
    val maskLevel: String,
    @SerializedName("lowMemoryMode")
    val lowMemoryMode: Boolean,
    @SerializedName("maxStorageBytes")
    val maxStorageBytes: Long,
    @SerializedName("maxBandwidthBytes")
    val maxBandwidthBytes: Int,
)
