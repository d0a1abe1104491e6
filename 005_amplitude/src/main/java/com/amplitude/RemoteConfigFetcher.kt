package com.amplitude

import android.content.Context
import com.amplitude.android.sessionreplay.config.ConfigManager

/**
 * Handles remote configuration fetching and application.
 */
internal class RemoteConfigFetcher(
    private val configManager: ConfigManager,
    private val context: Context,
    private val sdkVersion: String,
    private val onFetched: (Any?, Any?) -> Unit,
) {

    /**
     * Fetch remote configuration from the server and apply it.
     * This is a suspend function and will be called from a coroutine context.
     */
    internal suspend fun fetch() {
        try {
            // A null result means no usable remote config; the current config stays in place and a
            // snapshot of it is logged as a warning.
            val fetched = configManager.remoteConfigServer.fetch(
                configManager.apiKey,
                context.packageName,
                sdkVersion,
                configManager.storage,
            )

            if (fetched == null) {
                configManager.sessionReplayLogger.warnLazily(ConfigSnapshotMessage(configManager))
                return
            }

            configManager.sessionReplayLogger.infoLazily(RemoteConfigFetchedMessage)
            // Set before applying the update so anything logged during or after it reports the
            // remote source.
            configManager.configSource = "remote"
            configManager.updateConfigWithRemoteConfig(fetched, onFetched)
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so fetch never throws to its coroutine; the
            // config stays as it was.
            configManager.sessionReplayLogger.errorWithThrowable(e, ConfigFetchErrorMessage(e))
        }

        // Runs after success or a caught exception, but not after the early return for a null
        // result.
        configManager.logConfig()
    }

}
