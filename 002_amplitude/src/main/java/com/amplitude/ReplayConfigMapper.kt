package com.amplitude

object ReplayConfigMapper {
    operator fun invoke(
        config: SessionReplayOptions,
    ): SessionConfig {
        // Only the context and HTTP client are passed on; other options are dropped.
        return SessionConfig(
            config.context,
            config.httpClient,
        )
    }
}
