package com.amplitude

/**
 * A function class that builds the device ID missing message
 * Implementation of Function0<String> for device ID issues
 */
internal object DeviceIdMissingLog : Function0<String> {
    /**
     * Constant message, so a single shared object is enough.
     */
    override fun invoke(): String = "Session is not being recorded because deviceId is not set."
}
