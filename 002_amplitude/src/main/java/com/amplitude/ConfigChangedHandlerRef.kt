/*
 * Function object that forwards an old, possibly null, config and a new config to the receiver's
 * onConfigChangedHandler, so that method can be passed wherever a two-argument function type is
 * expected.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

internal class ConfigChangedHandlerRef(
    private val receiver: SessionReplayInternal,
) : (SessionReplayConfig?, SessionReplayConfig) -> Unit {
    override fun invoke(
        oldConfig: SessionReplayConfig?,
        newConfig: SessionReplayConfig,
    ) = receiver.onConfigChangedHandler(oldConfig, newConfig)
}
