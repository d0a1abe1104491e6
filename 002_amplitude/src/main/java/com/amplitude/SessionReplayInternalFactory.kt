/*
 * Builds a SessionReplayInternal from a single SessionReplayOptions, passing its fields to the
 * constructor, so the options supply every setting and collaborator. The remote config manager is
 * read through an extension property imported from the config package rather than a member of the
 * options. As a stateless object of the function type, it can be passed wherever a factory from
 * options is expected.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.remoteConfigManager

object SessionReplayInternalFactory : (SessionReplayOptions) -> SessionReplayInternal {
    override fun invoke(sessionReplayOptions: SessionReplayOptions): SessionReplayInternal {
        // Every argument is positional, so this order must follow the constructor's parameters;
        // swapping two values of the same type would still compile but wire the wrong
        // collaborator.
        return SessionReplayInternal(
            sessionReplayOptions.environment,
            sessionReplayOptions.remoteConfigManager,
            sessionReplayOptions.context,
            sessionReplayOptions.apiKey,
            sessionReplayOptions.sampleRate,
            sessionReplayOptions.serverZone,
            sessionReplayOptions.deviceId,
            sessionReplayOptions.internalOptions,
            sessionReplayOptions.privacyConfig,
            sessionReplayOptions.serverFactory,
            sessionReplayOptions.recordLogOptions,
            sessionReplayOptions.uploadLimiter,
            sessionReplayOptions.storage,
            sessionReplayOptions.properties,
            sessionReplayOptions.flutterViewRegistry,
            sessionReplayOptions.payloadSerializer,
            sessionReplayOptions.logger,
            sessionReplayOptions.eventSerializer,
            sessionReplayOptions.eventProcessor,
            sessionReplayOptions.eventsQueue,
            sessionReplayOptions.remoteConfigProvider,
            sessionReplayOptions.sessionReplayLogger,
            sessionReplayOptions.uploadRequestBuilder,
            sessionReplayOptions.sessionDataCollector,
            sessionReplayOptions.sequenceIdStore,
            sessionReplayOptions.replayTracker,
            sessionReplayOptions.networkListenerManager,
            sessionReplayOptions.idGenerator,
            sessionReplayOptions.rrEventStore
        )
    }
}
