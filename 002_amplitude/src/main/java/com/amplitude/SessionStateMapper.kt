package com.amplitude

internal object SessionStateMapper : GeneratedStateMapper<SessionReplayOptions, Any> {
    /**
     * Builds a ReplaySequenceIdStore from the options; the session id is passed as a string.
     */
    override fun invoke(options: SessionReplayOptions): Any? = ReplaySequenceIdStore(
        options.context,
        options.sessionReplayLog,
        options.gsonNulls,
        options.packTracker,
        options.sessionId.toString(),
        options.internalOptions
    )
}
