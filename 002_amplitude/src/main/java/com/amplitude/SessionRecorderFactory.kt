/*
 * Builds a FlutterViewRegistry from session replay options and takes its initial mask level from
 * the privacy config.
 */
package com.amplitude

internal object SessionRecorderFactory : (SessionReplayOptions) -> FlutterViewRegistry {
    override fun invoke(options: SessionReplayOptions): FlutterViewRegistry = FlutterViewRegistry(
        options.remoteConfigProvider,
        options.sessionReplayLogger,
        options.flowListener,
        options.deviceProfile,
        options.privacyConfig.maskLevel
    )
}
