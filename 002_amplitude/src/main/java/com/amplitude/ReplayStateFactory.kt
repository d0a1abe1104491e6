package com.amplitude

internal object ReplayStateFactory : (SessionReplayOptions) -> ReplayState2 {
    override fun invoke(options: SessionReplayOptions): ReplayState2 {
        // Both delegate values are read but unused; a fresh empty state is always returned.
        val recording = ReplayDelegates.recordingDelegate.getValue(options, ReplayDelegates.properties[2])
        val httpClient = ClientDelegates.httpClient.getValue(options, ClientDelegates.properties[0])

        return ReplayState2()
    }
}
