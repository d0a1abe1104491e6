/*
 * Fetches the remote session replay config using the ConfigManager's API key, the app package name
 * and the given config version. On success it marks the source as remote and applies the config,
 * passing onUpdated along. A null result logs a warning and returns before logConfig runs, while
 * an exception is logged and logConfig still runs.
 */
package com.amplitude

import android.content.Context
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.RemoteConfig

internal class FetchRemoteConfigAction(
    private val configManager: ConfigManager,
    private val context: Context,
    private val configVersion: String,
    private val onUpdated: suspend (RemoteConfig) -> Unit,
) {
    internal suspend fun fetchRemoteConfig() {
        try {
            val remoteConfig =
                configManager.remoteConfigServer.fetch(configManager.apiKey, context.packageName, configVersion, configManager.storage)
            if (remoteConfig != null) {
                configManager.sessionReplayLogger.info(RemoteConfigLogMessage)
                configManager.configSource = "remote"
                configManager.updateConfigWithRemoteConfig(remoteConfig, onUpdated)
            } else {
                configManager.sessionReplayLogger.warn(MissingRemoteConfigMessage(configManager))
                return
            }
        } catch (e: Exception) {
            configManager.sessionReplayLogger.error(e, RemoteConfigErrorMessage(e))
        }

        configManager.logConfig()
    }
}
