/*
 * Holds device hardware figures; CPU frequency and memory class may be null.
 */
package com.amplitude

internal data class HardwareInfo(
    val totalRamBytes: Long,
    val cpuCoreCount: Int,
    val cpuMaxFreqMHz: Int?,
    val memoryClassMB: Int?,
)
