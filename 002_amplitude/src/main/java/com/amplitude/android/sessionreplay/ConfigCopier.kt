/*
 * Because it implements Function1, an instance can be passed anywhere a (Configuration) -> Unit
 * lambda is expected; it mutates the received object in place rather than building a new one.
 */
package com.amplitude.android.sessionreplay

/**
 * Copies the configuration properties of the source onto the given configuration,
 * then passes that configuration to the callback.
 */
internal class ConfigCopier(
    private val source: SessionReplay.Configuration,
    private val callback: (SessionReplay.Configuration) -> Unit,
) : Function1<SessionReplay.Configuration, Unit> {
    override fun invoke(configuration: SessionReplay.Configuration) {
        // Any property not assigned below keeps the value the incoming configuration already had,
        // and the source is only read, never changed.
        configuration.optOut = source.optOut
        configuration.sampleRate = source.sampleRate
        configuration.logger = source.logger
        configuration.enableRemoteConfig = source.enableRemoteConfig
        configuration.serverZone = source.serverZone
        configuration.serverUrl = source.serverUrl
        configuration.bandwidthLimitBytes = source.bandwidthLimitBytes
        configuration.storageLimitMB = source.storageLimitMB
        configuration.privacyConfig = source.privacyConfig
        configuration.autoStart = source.autoStart
        configuration.recordLogOptions = source.recordLogOptions
        configuration.captureWebViews = source.captureWebViews
        configuration.library = source.library
        configuration.uiChangeCallback = source.uiChangeCallback

        // This runs after every assignment, so the callback receives the same, fully updated
        // instance.
        callback(configuration)
    }
}
