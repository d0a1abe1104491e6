package com.amplitude

/**
 * Device hardware characteristics.
 */
internal data class HardwareInfo(
    val totalRamBytes: Long,
    val cpuCoreCount: Int,
    val cpuMaxFreqMHz: Int?,
    val memoryClassMB: Int?,
)
