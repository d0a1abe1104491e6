/*
 * Ignores every option except the Android context and builds a DeviceProfiler from it.
 */
package com.amplitude

internal object SessionIdMapper : Function1<SessionReplayOptions, DeviceProfiler> {
    override fun invoke(options: SessionReplayOptions): DeviceProfiler {
        // Initialize with DeviceProfiler specific dependencies
        return DeviceProfiler(
            options.context,
        )
    }
}
