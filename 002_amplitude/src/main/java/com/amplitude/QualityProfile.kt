/*
 * Declared from low to high, so comparing ordinals ranks the profiles.
 */
package com.amplitude

/**
 * Capture quality chosen for the device; sent to Flutter by its lowercase name.
 */
enum class QualityProfile {
    LOW,
    MEDIUM,
    HIGH,
}
