/*
 * Builds an IdGenerator from the options' privacy config and logger, whose constructor also
 * publishes that config globally.
 */
package com.amplitude

internal object PrivacyMaskerMapper : Function1<SessionReplayOptions, IdGenerator> {
    override fun invoke(options: SessionReplayOptions): IdGenerator {
        // Initialize with IdGenerator specific dependencies
        return IdGenerator(
            options.privacyConfig,
            options.sessionReplayLogger
        )
    }
}
