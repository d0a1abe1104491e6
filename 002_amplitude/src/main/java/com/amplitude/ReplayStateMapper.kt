package com.amplitude

/**
 * The last flag comes from environment.captureWebViews, not from options.privacyConfig.
 */
internal object ReplayStateMapper : Function1<SessionReplayOptions, WireframeConverter> {
    override fun invoke(options: SessionReplayOptions): WireframeConverter {
        // Initialize with WireframeConverter specific dependencies
        return WireframeConverter(
            options.sessionReplayLogger,
            options.idGenerator,
            options.rrEventStore,
            options.flutterViewRegistry,
            options.environment.captureWebViews
        )
    }
}
