package com.amplitude

/**
 * Data class holding the detected quality profile and hardware info.
 */
internal data class DetectionResult(
    val profile: QualityProfile,
    val hardwareInfo: HardwareInfo,
)
