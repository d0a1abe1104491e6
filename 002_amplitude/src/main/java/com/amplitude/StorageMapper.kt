/*
 * Builds a SessionReplayScope from just the options' remote config provider and logger, ignoring
 * every other option.
 */
package com.amplitude

internal object StorageMapper : Function1<SessionReplayOptions, SessionReplayScope> {
    override fun invoke(options: SessionReplayOptions): SessionReplayScope {
        // Initialize with SessionReplayScope specific dependencies
        return SessionReplayScope(
            options.remoteConfigProvider,
            options.sessionReplayLogger,
        )
    }
}
