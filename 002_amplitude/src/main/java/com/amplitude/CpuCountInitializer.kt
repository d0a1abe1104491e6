package com.amplitude

import java.io.File

/**
 * Counts the device's CPUs from the cpuN entries under /sys/devices/system/cpu.
 */
internal class CpuCountInitializer(
    private val profiler: DeviceProfiler,
) : () -> Int {
    override fun invoke(): Int =
        File("/sys/devices/system/cpu").listFiles { f -> DeviceProfiler.cpuPattern.matches(f.name) }?.size
            ?: Runtime.getRuntime().availableProcessors()
}
