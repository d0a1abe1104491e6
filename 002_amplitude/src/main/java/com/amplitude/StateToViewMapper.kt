/*
 * Singleton function that, per call, builds a new UploadLimiter from the options' bandwidth limit,
 * sequence id store, logger and unmetered-connectivity checker.
 */
package com.amplitude

/**
 * Builds an [UploadLimiter] from the given options.
 */
internal object StateToViewMapper : (SessionReplayOptions) -> UploadLimiter {
    override fun invoke(options: SessionReplayOptions): UploadLimiter =
        UploadLimiter(
            options.environment.bandwidthLimitBytes,
            options.sequenceIdStore,
            options.sessionReplayLogger,
            options.unmeteredConnectivityChecker,
        )
}
