/*
 * Ignores the options and returns a new RemoteConfigProvider on each call.
 */
package com.amplitude

internal object ReplayPipelineFactory : (SessionReplayOptions) -> RemoteConfigProvider {
    override fun invoke(options: SessionReplayOptions): RemoteConfigProvider {
        return RemoteConfigProvider()
    }
}
