/*
 * Bundles a device profile with its hardware info as one value.
 */
package com.amplitude

internal data class DetectionResult(val profile: DeviceProfile, val hardwareInfo: HardwareInfo)
