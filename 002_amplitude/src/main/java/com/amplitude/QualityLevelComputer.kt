package com.amplitude

class QualityLevelComputer(
    private val owner: DeviceCapabilityProvider,
) : () -> SessionStateHolder {
    override fun invoke(): SessionStateHolder = try {
        val hw = HardwareInfoReader.read(owner.context)
        val mediumMinimum = DeviceCapabilityProvider.mediumMinimum
        val highMinimum = DeviceCapabilityProvider.highMinimum
        SessionStateHolder(
            when {
                // Falling below any single medium minimum gives LOW. A null performanceClass skips
                // that check.
                hw.totalMemory < mediumMinimum.totalMemory ||
                    hw.processorCount < mediumMinimum.processorCount ||
                    hw.performanceClass?.let { it < mediumMinimum.performanceClass!! } == true -> QualityProfile.LOW
                // Otherwise, falling below any high minimum gives MEDIUM.
                hw.totalMemory < highMinimum.totalMemory ||
                    hw.processorCount < highMinimum.processorCount ||
                    hw.performanceClass?.let { it < highMinimum.performanceClass!! } == true -> QualityProfile.MEDIUM
                else -> QualityProfile.HIGH
            },
            hw,
        )
    } catch (e: Exception) {
        // Any failure, including a null minimum performanceClass hit by !!, falls back to MEDIUM
        // with zeroed hardware info.
        SessionStateHolder(QualityProfile.MEDIUM, HardwareInfo(0L, 0, null, null))
    }
}
