package com.amplitude

object ConfigMapper : (SessionReplayOptions) -> SessionReplayLogger {
    /**
     * Only the logger is carried over from the options into the client.
     */
    override operator fun invoke(config: SessionReplayOptions): SessionReplayLogger {
        val httpClient =
            SessionReplayLogger(
                config.logger,
            )
        return httpClient
    }
}
