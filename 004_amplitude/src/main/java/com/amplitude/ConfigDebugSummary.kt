/*
 * Builds a framed text report of a ConfigManager's current settings under a caller-given label.
 * The class is itself a () -> String, so it can be handed over as a message supplier. The manager
 * is then read only when invoke runs describe, and freshly on each call.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.ConfigManager

internal class ConfigDebugSummary(val configManager: ConfigManager, val label: String) :
    () -> String {
    fun describe(): String {
        val configSource = configManager.configSource
        // Only the tail of the key is shown so the summary can be logged safely
        val apiKey = "****" + configManager.apiKey?.takeLast(4)
        val optOut = configManager.optOut
        val enableRemoteConfig = configManager.enableRemoteConfig
        val captureEnabled =
            configManager
                .sessionReplayConfig
                .samplingConfig
                ?.captureEnabled
        val sampleRate =
            configManager
                .sessionReplayConfig
                .samplingConfig
                ?.sampleRate
        val maskLevel =
            configManager
                .sessionReplayConfig
                .privacyConfig
                ?.maskLevel
        // trimIndent drops the shared leading indent and the blank first and last lines.
        return """
            -------------------------------------------
            $label
              configSource: $configSource
              apiKey: $apiKey
              optOut: $optOut
              enableRemoteConfig: $enableRemoteConfig
              captureEnabled: $captureEnabled
              sampleRate: $sampleRate
              maskLevel: $maskLevel
            -------------------------------------------
            """.trimIndent()
    }

    override fun invoke(): String {
        return describe()
    }
}
