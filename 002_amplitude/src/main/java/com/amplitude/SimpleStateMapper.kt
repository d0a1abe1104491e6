/*
 * Builds a NetworkListenerManager from only the options' context and logger.
 */
package com.amplitude

internal object SimpleStateMapper : (SessionReplayOptions) -> NetworkListenerManager {
    override fun invoke(options: SessionReplayOptions): NetworkListenerManager = NetworkListenerManager(
        options.context,
        options.sessionReplayLogger,
    )
}
