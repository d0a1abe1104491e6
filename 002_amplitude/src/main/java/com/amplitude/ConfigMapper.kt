package com.amplitude

object ConfigMapper {
    /**
     * Only the logger is carried over from the options into the client.
     */
    operator fun invoke(config: SessionReplayOptions): SessionReplayLogger {
        val httpClient =
            SessionReplayLogger(
                config.logger,
            )
        return httpClient
    }
}
