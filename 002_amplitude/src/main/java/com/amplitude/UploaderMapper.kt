/*
 * Builds an RREventStore from the options' remote config provider, context, logger and flow
 * listener, passed in that order.
 */
package com.amplitude

internal object UploaderMapper : Function1<SessionReplayOptions, RREventStore> {
    override fun invoke(options: SessionReplayOptions): RREventStore {
        // Initialize with RREventStore specific dependencies
        return RREventStore(
            options.remoteConfigProvider,
            options.context,
            options.sessionReplayLogger,
            options.flowListener,
        )
    }
}
