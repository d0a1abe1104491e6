/*
 * Collects total RAM, available core count, highest CPU max frequency and the per-app memory class
 * into a HardwareInfo, reading the frequency from sysfs files that may be missing or unreadable.
 */
package com.amplitude

import android.app.ActivityManager
import android.content.Context
import java.io.File

internal object HardwareInfoReader {
    fun readHardwareInfo(context: Context): HardwareInfo {
        // Throws IllegalArgumentException when the system service is absent or is not an
        // ActivityManager.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: throw IllegalArgumentException("ActivityManager unavailable")
        val memInfo = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        val totalRam = memInfo.totalMem
        val cores = Runtime.getRuntime().availableProcessors()

        /* --- max CPU frequency --- */
        val maxFreqMHz = try {
            // Any failure while listing CPU directories yields a null cpuMaxFreqMHz.
            File("/sys/devices/system/cpu")
                .listFiles { f -> DeviceProfiler.cpuPattern.matches(f.name) }
                ?.mapNotNull { cpuDir ->
                    val freqFile = File(cpuDir, "cpufreq/cpuinfo_max_freq")
                    // Unreadable or non-numeric files are skipped, and if none parse, maxOrNull
                    // yields null; the kHz value is truncated by integer division, for example
                    // 2841600 becomes 2841 MHz.
                    try {
                        freqFile.readText().trim().toLongOrNull()
                    } catch (_: Exception) {
                        null
                    }
                }
                ?.maxOrNull()
                ?.let { (it / 1000).toInt() } // kHz → MHz
        } catch (_: Exception) {
            null
        }

        val memoryClass = am.memoryClass

        return HardwareInfo(
            totalRamBytes = totalRam,
            cpuCoreCount = cores,
            cpuMaxFreqMHz = maxFreqMHz,
            memoryClassMB = memoryClass,
        )
    }
}
