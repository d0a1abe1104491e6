package com.amplitude

/**
 * Result of device hardware detection.
 *
 * @property profile The detected device profile
 * @property hardwareInfo Hardware information of the device
 */
internal data class DetectionResult(
    val profile: DeviceProfile,
    val hardwareInfo: HardwareInfo,
)
