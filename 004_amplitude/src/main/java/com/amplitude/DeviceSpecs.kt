package com.amplitude

import android.app.ActivityManager
import android.content.Context
import java.io.File

/**
 * Reads static hardware facts of the device and compares them against [TierCutoff]s.
 */
internal object DeviceSpecs {
    /**
     * Whole-name match, so "cpu0" or "cpu12" pass but siblings such as "cpufreq" or "cpuidle" do
     * not.
     */
    private val cpuDirPattern = Regex("cpu[0-9]+")

    // Cutoffs as total RAM bytes, CPU core count and max CPU frequency (MHz).
    internal val lowMemoryTier = TierCutoff(4L * 1024 * 1024 * 1024, 6, 2000)
    /**
     * 6L * 1024^3 = 6442450944 bytes. The Long literal keeps the product from overflowing Int.
     */
    internal val highMemoryTier = TierCutoff(6L * 1024 * 1024 * 1024, 8, 2500)

    /**
     * Resolve the hardware specs for the device this SDK is running on. The max CPU frequency
     * is null when it can't be read. Throws if ActivityManager is unavailable.
     */
    internal fun readDeviceSpecs(context: Context): HardwareInfo {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: throw IllegalArgumentException("ActivityManager unavailable")
        val memInfo = ActivityManager.MemoryInfo()
        // Fills memInfo in place; totalMem is read only after this call.
        activityManager.getMemoryInfo(memInfo)
        val totalRamBytes = memInfo.totalMem

        // CPU core count available to the JVM.
        val cpuCoreCount = Runtime.getRuntime().availableProcessors()

        // Max CPU frequency (MHz) from /sys/devices/system/cpu/cpu*/cpufreq/cpuinfo_max_freq
        // (values in kHz), taking the highest value across cores.
        val cpuMaxFreqMHz = readMaxCpuFreqMHz()

        return HardwareInfo(
            totalRamBytes = totalRamBytes,
            cpuCoreCount = cpuCoreCount,
            cpuMaxFreqMHz = cpuMaxFreqMHz,
            memoryClassMB = activityManager.memoryClass,
        )
    }

    private fun readMaxCpuFreqMHz(): Int? {
        // Any enumeration/read failure falls back to null.
        return try {
            val cpuDir = File("/sys/devices/system/cpu")
            val children = cpuDir.listFiles() ?: return null
            // Values are kHz, e.g. 2841600 becomes 2841 MHz; integer division truncates.
            val maxKHz =
                children
                    .filter { it.name.matches(cpuDirPattern) }
                    .mapNotNull { cpuDir ->
                        try {
                            // A core whose file is missing or unparsable is dropped, so the other
                            // cores still count.
                            File(
                                cpuDir,
                                "cpufreq/cpuinfo_max_freq",
                            ).readText().trim().toLongOrNull()
                        } catch (e: Exception) {
                            null
                        }
                    }.maxOrNull() ?: return null
            (maxKHz / 1000).toInt()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * True if [hardware] is below [tier] on any axis: fewer RAM bytes, fewer cores, or a known
     * max frequency below the tier's. An unknown frequency never counts as below.
     */
    internal fun isBelowTier(
        hardware: HardwareInfo,
        tier: TierCutoff,
    ): Boolean {
        if (hardware.totalRamBytes < tier.minRamBytes) return true
        if (hardware.cpuCoreCount < tier.minCores) return true
        val freq = hardware.cpuMaxFreqMHz
        // A null frequency skips this check, so only RAM and cores can fail the tier.
        if (freq != null && freq < (tier.minFreqMHz as Int)) return true
        return false
    }
}
