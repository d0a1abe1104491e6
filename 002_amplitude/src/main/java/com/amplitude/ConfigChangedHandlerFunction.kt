package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.RemoteSessionReplayConfig

class ConfigChangedHandlerFunction(private val sr: SessionReplayInternal) :
    (RemoteSessionReplayConfig, RemoteSessionReplayConfig) -> Unit {
    /**
     * Both the old and new configs are passed through so the handler can compare them.
     */
    override fun invoke(oldConfig: RemoteSessionReplayConfig, newConfig: RemoteSessionReplayConfig) {
        sr.onConfigChangedHandler(oldConfig, newConfig)
    }
}
