/*
 * Supplies a fixed log message explaining that recording is skipped when no deviceId is set.
 */
package com.amplitude

internal object NoDeviceIdLog : () -> String {
    override fun invoke(): String = "Session is not being recorded because deviceId is not set."
}
