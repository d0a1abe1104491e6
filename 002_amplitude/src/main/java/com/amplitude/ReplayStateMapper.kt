package com.amplitude

/**
 * Privacy comes from environment.privacyEnabled, not from options.privacyConfig.
 */
internal object ReplayStateMapper : Function1<SessionReplayOptions, WireframeConverter> {
    override fun invoke(options: SessionReplayOptions): WireframeConverter {
        // Initialize with WireframeConverter specific dependencies
        return WireframeConverter(
            options.sessionReplayLogger,
            options.idGenerator,
            options.rrEventStore,
            options.flutterViewRegistry,
            options.environment.privacyEnabled
        )
    }
}
