package com.amplitude

import com.amplitude.android.sessionreplay.config.ConfigManager

/**
 * Logs when remote config is missing and fallback config is being used.
 */
internal class MissingRemoteConfigMessage(private val configManager: ConfigManager) : () -> String {
    /**
     * Evaluated lazily when the logger invokes it, so the reported source is whatever
     * configManager holds at that moment.
     */
    fun buildMessage() = "Missing remote config, using ${configManager.configSource} config"

    override fun invoke(): String = buildMessage()
}
