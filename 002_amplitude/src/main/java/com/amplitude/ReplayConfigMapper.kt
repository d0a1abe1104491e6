package com.amplitude

object ReplayConfigMapper : (SessionReplayOptions) -> SessionConfig {
    override operator fun invoke(
        config: SessionReplayOptions,
    ): SessionConfig {
        // Only the context and HTTP client are passed on; other options are dropped.
        return SessionConfig(
            config.context,
            config.sessionReplayLogger,
        )
    }
}
