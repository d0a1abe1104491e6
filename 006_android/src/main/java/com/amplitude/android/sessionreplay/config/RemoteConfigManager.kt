/*
 * Decides which session replay config is in force and reports each change. fetchRemoteConfig first
 * applies the stored remote config synchronously, then launches a fetch action on the provider's
 * dispatcher, passing it this manager and the same handler. The stored path runs through
 * updateConfigWithRemoteConfig, which swaps sessionReplayConfig and calls the handler with the old
 * and new configs.
 */
package com.amplitude.android.sessionreplay.config

import com.amplitude.ConfigStorageErrorMessage
import com.amplitude.ConfigSummary
import com.amplitude.MissingPrivacyLog
import com.amplitude.MissingSamplingConfigMessage
import com.amplitude.RemoteConfigFetchAction
import com.amplitude.RemoteConfigProvider
import com.amplitude.ResolvedConfig
import com.amplitude.SessionReplayLogger

import kotlinx.coroutines.launch

class RemoteConfigManager internal constructor(
    internal val config: ResolvedConfig,
    var sessionReplayConfig: SessionReplayConfig,
    internal val remoteConfigServer: RemoteConfigServer,
    private val sessionReplayDispatchers: RemoteConfigProvider,
    internal val sessionReplayLogger: SessionReplayLogger,
) {
    var configSource: String = "local"

    internal fun fetchRemoteConfig(onConfigChangedHandler: (SessionReplayConfig?, SessionReplayConfig) -> Unit) {
        // When remote config is off, nothing is loaded and the handler is never called here, so
        // the constructor's config stays in use.
        if (config.enableRemoteConfig.not()) {
            sessionReplayLogger.logger?.info("Remote config disabled, using local config")
            logConfig()
            return
        }

        // Apply the stored config first
        try {
            // Storage is read before launching the network fetch, so a saved config applies
            // without waiting; a null result leaves the current config unchanged.
            val remoteConfig = remoteConfigServer.fetchFromStorage()
            if (remoteConfig == null) {
                configSource = "local"
                sessionReplayLogger.logger?.warn("Missing stored config, using local config")
            } else {
                configSource = "storage"
                updateConfigWithRemoteConfig(
                    remoteConfig,
                    onConfigChangedHandler,
                )
            }
        } catch (e: Exception) {
            // A storage or parse failure is only logged, so the fetch below still gets launched.
            sessionReplayLogger.errorWithStack(e, ConfigStorageErrorMessage(e))
        }

        sessionReplayDispatchers.launch(sessionReplayDispatchers.dispatcher) {
            RemoteConfigFetchAction(
                remoteConfigManager = this@RemoteConfigManager,
                onConfigLoaded = onConfigChangedHandler,
            )()
        }
        // This runs once launch returns, so the summary may not include the network result.
        logConfig()
    }

    /**
     * Update the remote config.
     * @param remoteConfig The remote config.
     * @param onConfigChangedHandler The config updated handler.
     */
    internal fun updateConfigWithRemoteConfig(
        remoteConfig: RemoteConfig,
        onConfigChangedHandler: (SessionReplayConfig?, SessionReplayConfig) -> Unit,
    ) {
        val oldConfig = sessionReplayConfig
        // A response without a sessionReplay block still replaces the config, using
        // SessionReplayConfig defaults.
        val newConfig = remoteConfig.sessionReplayConfig ?: SessionReplayConfig()

        val privacyConfig = newConfig.privacyConfig
        val samplingConfig = newConfig.samplingConfig

        if (privacyConfig == null) {
            sessionReplayLogger.warnLazy(MissingPrivacyLog)
        }
        if (samplingConfig == null) {
            sessionReplayLogger.warnLazy(MissingSamplingConfigMessage)
        }

        // Only the privacy and sampling settings are copied into the new instance; either may be
        // null.
        sessionReplayConfig = SessionReplayConfig(
            privacyConfig = privacyConfig,
            samplingConfig = samplingConfig,
        )

        // oldConfig was captured before the reassignment, so the handler receives the previous
        // config and then the current one.
        onConfigChangedHandler(oldConfig, sessionReplayConfig)
    }

    internal fun logConfig(title: String = "Current Configuration:") {
        sessionReplayLogger.infoLazy(ConfigSummary(this, title))
    }
}
