/*
 * Builds a ReplaySequenceIdStore from the options, passing the session id as a string with the
 * serializer, identity and internal options.
 */
package com.amplitude

internal object SessionStateMapper : (SessionReplayOptions) -> ReplaySequenceIdStore {
    override fun invoke(options: SessionReplayOptions): ReplaySequenceIdStore = ReplaySequenceIdStore(
        options.context,
        options.sessionReplayLogger,
        options.gsonNulls,
        options.sessionIdentity,
        options.sessionId.toString(),
        options.internalOptions
    )
}
