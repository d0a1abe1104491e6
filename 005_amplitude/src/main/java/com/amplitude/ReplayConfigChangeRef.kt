/*
 * Adapts a two-argument config change callback into a call on the session replay's handler,
 * passing the previous and new configs unchanged and in that order.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

class ReplayConfigChangeRef(private val sessionReplay: SessionReplayInternal) :
    (SessionReplayConfig, SessionReplayConfig) -> Unit {
    override fun invoke(
        previous: SessionReplayConfig,
        new: SessionReplayConfig
    ) {
        sessionReplay.onConfigChangedHandler(previous, new)
    }
}
