/*
 * Holds the active session replay configuration and records where it came from. When remote config
 * is enabled, fetchRemoteConfig applies any stored copy at once, then starts a background server
 * fetch that applies its result later. Both paths go through updateConfigWithRemoteConfig, which
 * merges the fields and passes the old and new configs to the caller's handler. The caller and the
 * launched coroutine both read and write sessionReplayConfig and configSource.
 */
package com.amplitude.android.sessionreplay.config

import android.content.Context
import com.amplitude.SessionReplayDispatchers
import com.amplitude.SessionReplayLogger
import com.amplitude.Storage
import kotlinx.coroutines.launch

internal class ConfigManager(
    val apiKey: String,
    val optOut: Boolean,
    val enableRemoteConfig: Boolean,
    var sessionReplayConfig: SessionReplayConfig,
    val remoteConfigServer: RemoteConfigServer,
    val storage: Storage,
    private val sessionReplayDispatchers: SessionReplayDispatchers,
    val sessionReplayLogger: SessionReplayLogger,
) {
    /**
     * Holds "local", "storage" or "remote". It is set before each update is tried, so it names the
     * last source fetched even when that update returns early.
     */
    var configSource = "local"

    internal fun fetchRemoteConfig(
        context: Context,
        library: String,
        onConfigChangedHandler: (
            old: SessionReplayConfig?,
            new: SessionReplayConfig,
        ) -> Unit,
    ) {
        if (!enableRemoteConfig) {
            sessionReplayLogger.logger?.info("Remote config disabled, using local config")
            logConfig()
            return
        }
        // Errors while reading storage are only logged, so the server fetch below still starts.
        try {
            // check if config exists in storage
            val remoteConfig: RemoteConfig? = remoteConfigServer.fetchFromStorage(storage)
            if (remoteConfig == null) {
                // storage no config available
                configSource = "local"
                sessionReplayLogger.logger?.warn("Missing stored config, using local config")
            } else {
                configSource = "storage"
                updateConfigWithRemoteConfig(remoteConfig, onConfigChangedHandler)
            }
        } catch (e: Exception) {
            sessionReplayLogger.logException(e) { "Failed to load stored config: ${e.message}" }
        }
        // fetch remote config in background
        sessionReplayDispatchers.scope.launch(sessionReplayDispatchers.dispatcher) {
            // Runs after fetchRemoteConfig has returned. A null result leaves the current config
            // unchanged.
            val remoteConfig = remoteConfigServer.fetchFromServer(context, apiKey, library, storage)
            if (remoteConfig != null) {
                configSource = "remote"
                updateConfigWithRemoteConfig(remoteConfig, onConfigChangedHandler)
            }
        }
        // log initial config
        logConfig()
    }

    internal fun updateConfigWithRemoteConfig(
        remoteConfig: RemoteConfig,
        onConfigChangedHandler: (
            old: SessionReplayConfig?,
            new: SessionReplayConfig,
        ) -> Unit,
    ) {
        // Returning here skips both the config change and the handler call.
        val sessionReplayConfig = remoteConfig.sessionReplayConfig ?: run {
            sessionReplayLogger.logWarning { "Missing session replay config in remote config" }
            return
        }
        val oldConfig = this.sessionReplayConfig
        var newPrivacyConfig = sessionReplayConfig.privacyConfig
        val newSamplingConfig = sessionReplayConfig.samplingConfig

        // A missing privacy config is not carried over from the old config, so the new config ends
        // up with null privacy.
        if (newPrivacyConfig == null) {
            sessionReplayLogger.logWarning { "Missing privacy config in remote config" }
            newPrivacyConfig = null
        }

        // Each field is merged on its own. For example, a remote sampleRate of 0.5 with a null
        // captureEnabled, over a local captureEnabled of true, gives SamplingConfig(true, 0.5).
        var updatedSamplingConfig = this.sessionReplayConfig.samplingConfig
        if (newSamplingConfig != null) {
            val captureEnabled =
                newSamplingConfig.captureEnabled ?: this.sessionReplayConfig.samplingConfig?.captureEnabled
            val sampleRate =
                newSamplingConfig.sampleRate ?: this.sessionReplayConfig.samplingConfig?.sampleRate
            updatedSamplingConfig =
                SamplingConfig(
                    captureEnabled,
                    sampleRate,
                )
        } else {
            // The old sampling config stays as it was.
            sessionReplayLogger.logWarning { "Missing sampling config in remote config" }
        }
        this.sessionReplayConfig = SessionReplayConfig(newPrivacyConfig, updatedSamplingConfig)

        // The handler runs on whichever thread called this method, and that includes the
        // background coroutine.
        onConfigChangedHandler(oldConfig, this.sessionReplayConfig)
    }

    internal fun logConfig(title: String = "Current Configuration:") {
        sessionReplayLogger.logDebug {
            "$title\n  configSource: $configSource\n  sessionReplayConfig: $sessionReplayConfig"
        }
    }
}
