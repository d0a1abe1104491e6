/*
 * Value holder for RAM, core count, and nullable CPU frequency and memory class.
 */
package com.amplitude

internal data class HardwareInfo(
    val totalRamBytes: Long,
    val cpuCoreCount: Int,
    val cpuMaxFreqMHz: Int?,
    val memoryClassMB: Int?
)
