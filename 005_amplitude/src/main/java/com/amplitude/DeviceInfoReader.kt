/*
 * Gathers hardware facts into a HardwareInfo: total RAM from ActivityManager, core count from the
 * runtime, peak CPU frequency from sysfs, and the app heap class. Also holds the tier cutoff
 * constants.
 */
package com.amplitude

import android.app.ActivityManager
import android.content.Context
import java.io.File

internal object DeviceInfoReader {
    fun readDeviceInfo(context: Context): HardwareInfo {
        // Throws when no ActivityManager is available, so callers must handle that.
        val am = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?: throw IllegalArgumentException("ActivityManager unavailable")
        val memInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memInfo)
        val totalRam = memInfo.totalMem
        val cores = Runtime.getRuntime().availableProcessors()
        // Sysfs reports kHz, so the highest core value divided by 1000 gives MHz (2400000 becomes
        // 2400). The result is null if nothing is readable.
        val freq = try {
            val files = File("/sys/devices/system/cpu").listFiles()
            val result: Int? = if (files != null) {
                // Only per-core directories such as cpu0 or cpu12 match.
                files.filter { it.name.matches(CPU_DIR_PATTERN) }
                    .map { File(it, "cpufreq/cpuinfo_max_freq") }
                    .mapNotNull { f ->
                        try {
                            // An unreadable or non-numeric file drops only that core.
                            f.readText().trim().toLongOrNull()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    .maxOrNull()
                    ?.let { (it / 1000).toInt() }
            } else {
                null
            }
            result
        } catch (e: Exception) {
            null
        }
        val heapClass = am.memoryClass
        return HardwareInfo(totalRam, cores, freq, heapClass)
    }

    val CPU_DIR_PATTERN = Regex("cpu[0-9]+")

    /**
     * 4 GiB RAM, 6 cores, 2000 MHz.
     */
    val LOW_TIER = TierCutoff(4 * 1024L * 1024 * 1024, 6, 2000)

    val HIGH_TIER = TierCutoff(6 * 1024L * 1024 * 1024, 8, 2500)
}
