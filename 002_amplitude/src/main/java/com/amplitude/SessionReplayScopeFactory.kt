package com.amplitude

import kotlinx.coroutines.Dispatchers

internal object SessionReplayScopeFactory : GeneratedStateMapper<SessionReplayOptions, Any> {
    /**
     * Main.immediate runs the listener's work without redispatch when already on the main thread.
     */
    override fun invoke(options: SessionReplayOptions): Any? = FlowListener(
        options.context,
        options.remoteConfigClient,
        options.sessionReplayLog,
        Dispatchers.Main.immediate
    )
}
