package com.amplitude

object ConfigMapper {
    /**
     * Only the logger is carried over from the options into the client.
     */
    operator fun invoke(config: SessionReplayOptions): HttpClient {
        val httpClient =
            HttpClient(
                logger = config.logger,
            )
        return httpClient
    }
}
