/*
 * Reads two delegated values from the options, then returns a newly constructed ReplayState2 that
 * takes no arguments.
 */
package com.amplitude

internal object ReplayStateFactory : (SessionReplayOptions) -> ReplayState2 {
    override fun invoke(options: SessionReplayOptions): ReplayState2 {
        val recording = ReplayDelegates.gsonPrettyProvider.getValue(options, ReplayDelegates.delegatedProperties[2])
        val httpClient = ClientDelegates.sessionReplayLoggerDelegate.getValue(options, ClientDelegates.delegatedProperties[0])

        return ReplayState2()
    }
}
