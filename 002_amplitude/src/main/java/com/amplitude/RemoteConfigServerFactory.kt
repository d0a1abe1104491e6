/*
 * Builds a RemoteConfigServer from the options, taking the API key and library from the
 * environment and the package name from the context. The arguments are positional, so their order
 * must match the constructor's parameter order.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.RemoteConfigServer

object RemoteConfigServerFactory : (SessionReplayOptions) -> RemoteConfigServer {
    override fun invoke(sessionReplayOptions: SessionReplayOptions): RemoteConfigServer {
        return RemoteConfigServer(
            sessionReplayOptions.serverZone,
            sessionReplayOptions.sessionReplayLogger,
            sessionReplayOptions.environment.apiKey,
            sessionReplayOptions.context.packageName,
            sessionReplayOptions.environment.library,
            sessionReplayOptions.sequenceIdStore,
            sessionReplayOptions.jsonSerializer
        )
    }
}
