/*
 * Builds a multi-line text snapshot of the session replay configuration, headed by the session id.
 * It implements () -> String, so the text is only formatted when a caller invokes it. Each call
 * reads the ConfigManager again, so the text reflects the current values.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.ConfigManager

/**
 * Message that provides a detailed snapshot of the current configuration state.
 * Used when logging configuration.
 */
internal class ConfigDebugMessage(private val configManager: ConfigManager, private val sessionId: String) : () -> String {
    private fun message(): String {
        // Sampling and privacy configs may be absent, so each missing value prints as null instead
        // of throwing.
        val captureEnabled = configManager.sessionReplayConfig.samplingConfig?.captureEnabled
        val sampleRate = configManager.sessionReplayConfig.samplingConfig?.sampleRate
        val privacyConfig = configManager.sessionReplayConfig.privacyConfig
        val maskLevel = privacyConfig?.maskLevel

        // trimIndent removes the shared leading indentation and the blank first and last lines.
        return """
            -------------------------------------------
            $sessionId
              configSource: ${configManager.configSource}
              apiKey: ${configManager.apiKey}
              optOut: ${configManager.optOut}
              enableRemoteConfig: ${configManager.enableRemoteConfig}
              captureEnabled: $captureEnabled
              sampleRate: $sampleRate
              maskLevel: $maskLevel
            -------------------------------------------
            """.trimIndent()
    }

    override fun invoke(): String {
        return message()
    }

}
