/*
 * Holds the current session replay config and refreshes it from a stored copy and from the
 * network. fetchRemoteConfig applies any stored config synchronously, then launches a coroutine on
 * the network IO dispatcher to fetch and apply the latest. updateConfigWithRemoteConfig replaces
 * the privacy config outright, merges the sampling config field by field, swaps in the new config
 * and then calls the handler with the old and new values.
 */
package com.amplitude.android.sessionreplay.config

import android.content.Context
import com.amplitude.ConfigDebugSummary
import com.amplitude.ConfigUpdateErrorMessage
import com.amplitude.DiagnosticLogger
import com.amplitude.MissingPrivacyConfigMessage
import com.amplitude.MissingRemoteSessionReplayMessage
import com.amplitude.MissingSamplingConfigMessage
import com.amplitude.RemoteConfigErrorMessage
import com.amplitude.ReplayObserver
import com.amplitude.SessionReplayDispatchers
import kotlinx.coroutines.launch

internal class ConfigManager(
    val apiKey: String,
    val optOut: Boolean,
    val enableRemoteConfig: Boolean,
    var sessionReplayConfig: SessionReplayConfig,
    val remoteConfigServer: RemoteConfigServer,
    val storage: ReplayObserver,
    private val sessionReplayDispatchers: SessionReplayDispatchers,
    val sessionReplayLogger: DiagnosticLogger,
) {
    /**
     * Set to local, storage or remote by fetchRemoteConfig, from both the calling thread and the
     * network coroutine.
     */
    var configSource: String = "local"

    internal fun fetchRemoteConfig(
        context: Context,
        library: String,
        onConfigChangedHandler: (SessionReplayConfig, SessionReplayConfig) -> Unit,
    ) {
        // With remote config disabled, neither storage nor the network is consulted.
        if (!enableRemoteConfig) {
            sessionReplayLogger.info("Remote config disabled, using local config")
            logConfig()
            return
        }
        // A failure while reading the stored config is logged but does not stop the network fetch
        // below.
        try {
            val config = remoteConfigServer.fetchFromStorage(storage)
            if (config == null) {
                configSource = "local"
                sessionReplayLogger.warn("Missing stored config, using local config")
            } else {
                configSource = "storage"
                updateConfigWithRemoteConfig(config, onConfigChangedHandler)
            }
        } catch (e: Exception) {
            sessionReplayLogger.logException(e, ConfigUpdateErrorMessage(e))
        }

        // Asynchronously fetch the latest
        sessionReplayDispatchers.scope.launch(sessionReplayDispatchers.networkIODispatcher) {
            try {
                val remote =
                    remoteConfigServer.fetch(apiKey, context.packageName, library, storage)
                if (remote == null) {
                    configSource = "local"
                    sessionReplayLogger.warn(Strings.MISSING_REMOTE_CONFIG)
                } else {
                    configSource = "remote"

                    updateConfigWithRemoteConfig(remote, onConfigChangedHandler)
                }
            } catch (e: Exception) {
                sessionReplayLogger.logException(e, RemoteConfigErrorMessage(e))
            }
        }
        // This runs right after the launch, so it may log the config before the network result is
        // applied.
        logConfig()
    }

    internal fun updateConfigWithRemoteConfig(
        remoteConfig: RemoteConfig,
        onConfigChangedHandler: (SessionReplayConfig, SessionReplayConfig) -> Unit,
    ) {
        val remoteSessionConfig = remoteConfig.sessionReplayConfig
        // Returning here leaves the current config unchanged and skips the handler, although
        // configSource has already been set.
        if (remoteSessionConfig == null) {
            sessionReplayLogger.log(MissingRemoteSessionReplayMessage)
            return
        }
        val previousConfig = sessionReplayConfig
        // A null remote privacy config goes into the new config as null, dropping the local
        // privacy setting.
        val privacyConfig = remoteSessionConfig.privacyConfig
        val samplingConfig = remoteSessionConfig.samplingConfig

        // Privacy config is not merged
        if (privacyConfig == null) {
            sessionReplayLogger.log(MissingPrivacyConfigMessage)
        }

        // Sampling config is merged so that:
        // - remote overwrites local value
        // - local replaces undefined remote value
        // - undefined otherwise
        val updatedSamplingConfig =
            sessionReplayConfig.samplingConfig.let { curr ->
                if (samplingConfig != null) {
                    // Example: remote captureEnabled false and sampleRate null, with a local
                    // sampleRate of 0.5, gives captureEnabled false and sampleRate 0.5; if there
                    // is no local sampling config, the missing fields stay null.
                    SamplingConfig(
                        captureEnabled = samplingConfig.captureEnabled ?: curr?.captureEnabled,
                        sampleRate = samplingConfig.sampleRate ?: curr?.sampleRate,
                    )
                } else {
                    // With no remote sampling config, the local sampling config is kept as it is.
                    sessionReplayLogger.log(MissingSamplingConfigMessage)
                    curr
                }
            }

        // Update last
        sessionReplayConfig =
            SessionReplayConfig(
                privacyConfig = privacyConfig,
                samplingConfig = updatedSamplingConfig,
            )

        // The handler runs on whichever thread made this call, which can be the network coroutine.
        onConfigChangedHandler(previousConfig, sessionReplayConfig)
    }

    internal fun logConfig(title: String = "Current Configuration:") {
        sessionReplayLogger.logSummary(ConfigDebugSummary(this, title))
    }
}
