/*
 * Maps session replay options to a logger built from the options' logger field.
 */
package com.amplitude

object ConfigMapper : (SessionReplayOptions) -> SessionReplayLogger {
    override operator fun invoke(config: SessionReplayOptions): SessionReplayLogger {
        return SessionReplayLogger(
            config.logger,
        )
    }
}
