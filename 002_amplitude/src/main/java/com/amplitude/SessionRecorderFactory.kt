package com.amplitude

internal object SessionRecorderFactory : GeneratedStateMapper<SessionReplayOptions, Any> {
    /**
     * Builds a FlutterViewRegistry; the mask level comes from config and may be null.
     */
    override fun invoke(options: SessionReplayOptions): Any? = FlutterViewRegistry(
        options.remoteConfigClient,
        options.sessionReplayLog,
        options.sessionReplayEventQueue,
        options.deviceProfile,
        options.config.maskLevel
    )
}
