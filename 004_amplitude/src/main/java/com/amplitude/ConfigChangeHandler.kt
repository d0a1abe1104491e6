/*
 * Function object that passes each config change, previous config then current, to the session
 * replay owner's change handler.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

/**
 * Forwards config changes to [SessionReplayInternal.onConfigChangedHandler].
 */
class ConfigChangeHandler(val owner: SessionReplayInternal) : (SessionReplayConfig, SessionReplayConfig) -> Unit {
    override fun invoke(previous: SessionReplayConfig, current: SessionReplayConfig) {
        owner.onConfigChangedHandler(previous, current)
    }
}
