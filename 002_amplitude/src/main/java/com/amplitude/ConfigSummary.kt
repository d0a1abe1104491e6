package com.amplitude

import com.amplitude.android.sessionreplay.config.RemoteConfigManager

/**
 * A function class that builds a configuration summary message
 * Implementation of Function0<String> to access sessionId and configManager
 *
 * Message: the header, config source, API key, opt-out status, remote config status and session replay config
 */
internal class ConfigSummary(
    private val configManager: RemoteConfigManager,
    private val sessionId: String
) : Function0<String> {
    /**
     * Values are read on each call, so a deferred log message shows the config as it is when the
     * message is built.
     */
    override fun invoke(): String {
        val configSource = configManager.configSource
        val apiKey = configManager.config.apiKey
        val optOut = configManager.config.optOut
        val remoteConfig = configManager.config.enableRemoteConfig
        // A missing sampling or privacy config prints as "null".
        val captureEnabled = configManager.sessionReplayConfig.samplingConfig?.captureEnabled
        val sampleRate = configManager.sessionReplayConfig.samplingConfig?.sampleRate
        val maskLevel = configManager.sessionReplayConfig.privacyConfig?.maskLevel

        // trimIndent keeps the two-space offset of the field lines under the session id line.
        return """
            -------------------------------------------
            $sessionId
              configSource: $configSource
              apiKey: $apiKey
              optOut: $optOut
              enableRemoteConfig: $remoteConfig
              captureEnabled: $captureEnabled
              sampleRate: $sampleRate
              maskLevel: $maskLevel
            -------------------------------------------
            """.trimIndent()
    }
}
