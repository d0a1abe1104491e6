package com.amplitude

/**
 * Minimum hardware a device needs for a quality profile; a null cpuMaxFreqMHz skips that check.
 */
internal data class DeviceTier(
    val totalRamBytes: Long,
    val cpuCoreCount: Int,
    val cpuMaxFreqMHz: Int?,
)
