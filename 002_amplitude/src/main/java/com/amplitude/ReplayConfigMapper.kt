/*
 * Maps session replay options to an unmetered connectivity checker built from the options' context
 * and logger.
 */
package com.amplitude

object ReplayConfigMapper : (SessionReplayOptions) -> UnmeteredConnectivityChecker {
    override operator fun invoke(
        config: SessionReplayOptions,
    ): UnmeteredConnectivityChecker {
        return UnmeteredConnectivityChecker(
            config.context,
            config.sessionReplayLogger,
        )
    }
}
