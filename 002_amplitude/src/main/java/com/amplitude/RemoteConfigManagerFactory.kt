/*
 * Builds a RemoteConfigManager from session replay options. It passes the environment, remote
 * config server, provider and logger straight through.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.RemoteConfigManager
import com.amplitude.android.sessionreplay.config.SessionReplayConfig
import com.amplitude.android.sessionreplay.config.SamplingConfig
import com.amplitude.android.sessionreplay.config.remoteConfigServer

internal object RemoteConfigManagerFactory : (SessionReplayOptions) -> RemoteConfigManager {
    override fun invoke(options: SessionReplayOptions): RemoteConfigManager {
        // The second argument is a SessionReplayConfig with a null first field and a sampling
        // config that pairs true with options.sampleRate; every other value comes from options
        // unchanged.
        return RemoteConfigManager(
            options.environment,
            SessionReplayConfig(
                null,
                SamplingConfig(
                    true,
                    options.sampleRate
                )
            ),
            options.remoteConfigServer,
            options.remoteConfigProvider,
            options.sessionReplayLogger
        )
    }
}
