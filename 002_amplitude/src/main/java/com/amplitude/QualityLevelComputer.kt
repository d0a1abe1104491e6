package com.amplitude

internal class QualityLevelComputer(
    private val owner: DeviceProfiler,
) : () -> DetectionResult {
    override fun invoke(): DetectionResult = try {
        val hw = HardwareInfoReader.readHardwareInfo(owner.context)
        val mediumMinimum = DeviceProfiler.mediumTier
        val highMinimum = DeviceProfiler.highTier
        DetectionResult(
            when {
                // Falling below any single medium minimum gives LOW. A null cpuMaxFreqMHz skips
                // that check.
                hw.totalRamBytes < mediumMinimum.totalRamBytes ||
                    hw.cpuCoreCount < mediumMinimum.cpuCoreCount ||
                    hw.cpuMaxFreqMHz?.let { it < mediumMinimum.cpuMaxFreqMHz!! } == true -> QualityProfile.LOW
                // Otherwise, falling below any high minimum gives MEDIUM.
                hw.totalRamBytes < highMinimum.totalRamBytes ||
                    hw.cpuCoreCount < highMinimum.cpuCoreCount ||
                    hw.cpuMaxFreqMHz?.let { it < highMinimum.cpuMaxFreqMHz!! } == true -> QualityProfile.MEDIUM
                else -> QualityProfile.HIGH
            },
            hw,
        )
    } catch (e: Exception) {
        // Any failure, including a null minimum cpuMaxFreqMHz hit by !!, falls back to MEDIUM
        // with zeroed hardware info.
        DetectionResult(QualityProfile.MEDIUM, HardwareInfo(0L, 0, null, null))
    }
}
