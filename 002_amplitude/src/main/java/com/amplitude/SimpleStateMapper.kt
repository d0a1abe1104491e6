package com.amplitude

internal object SimpleStateMapper : GeneratedStateMapper<SessionReplayOptions, Any> {
    /**
     * Builds a NetworkListenerManager from only the context and log of the options.
     */
    override fun invoke(options: SessionReplayOptions): Any? = NetworkListenerManager(
        options.context,
        options.sessionReplayLog,
    )
}
