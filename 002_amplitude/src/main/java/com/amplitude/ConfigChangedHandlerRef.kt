package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.RemoteSessionReplayConfig

/**
 * Forwards both configs unchanged, old first then new, to the receiver's handler.
 */
internal class ConfigChangedHandlerRef(
    private val receiver: SessionReplayInternal,
) : (RemoteSessionReplayConfig, RemoteSessionReplayConfig) -> Unit {
    override fun invoke(
        oldConfig: RemoteSessionReplayConfig,
        newConfig: RemoteSessionReplayConfig,
    ) = receiver.onConfigChangedHandler(oldConfig, newConfig)
}
