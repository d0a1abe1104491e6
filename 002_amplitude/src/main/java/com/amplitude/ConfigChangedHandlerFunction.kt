/*
 * Adapts SessionReplayInternal.onConfigChangedHandler to a two-argument function, passing the old
 * and new configs through in that order.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

class ConfigChangedHandlerFunction(private val sr: SessionReplayInternal) :
    (SessionReplayConfig, SessionReplayConfig) -> Unit {
    override fun invoke(oldConfig: SessionReplayConfig, newConfig: SessionReplayConfig) {
        sr.onConfigChangedHandler(oldConfig, newConfig)
    }
}
