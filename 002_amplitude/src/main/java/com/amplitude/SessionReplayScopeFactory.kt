/*
 * Builds a FlowListener from the options on Dispatchers.Main.immediate, so callers already on the
 * main thread run without redispatch.
 */
package com.amplitude

import kotlinx.coroutines.Dispatchers

internal object SessionReplayScopeFactory : (SessionReplayOptions) -> FlowListener {
    override fun invoke(options: SessionReplayOptions): FlowListener = FlowListener(
        options.context,
        options.remoteConfigProvider,
        options.sessionReplayLogger,
        Dispatchers.Main.immediate
    )
}
