/*
 * Adapts config-change notifications into a two-argument function that hands the old and new
 * SessionReplayConfig, unchanged and in that order, to
 * SessionReplayInternal.onConfigChangedHandler.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

internal class ConfigChangeForwarder(private val sessionReplay: SessionReplayInternal) :
    Function2<SessionReplayConfig, SessionReplayConfig, Unit> {
    override fun invoke(oldConfig: SessionReplayConfig, newConfig: SessionReplayConfig) {
        sessionReplay.onConfigChangedHandler(oldConfig, newConfig)
    }
}
