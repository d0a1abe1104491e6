/*
 * Decides which session replay config is in effect. With remote config disabled, the local config
 * passed to the constructor stays in place. Otherwise the last stored remote response is applied
 * right away, and a background fetch is then launched on the replay dispatcher with the same
 * change handler. updateConfigWithRemoteConfig is the single place that replaces
 * sessionReplayConfig and notifies the handler, and configSource records where the current values
 * came from.
 */
package com.amplitude.android.sessionreplay.config

import android.content.Context
import com.amplitude.ConfigDebugMessage
import com.amplitude.ExceptionMessage
import com.amplitude.LoggerWrapper
import com.amplitude.MissingPrivacyConfigMessage
import com.amplitude.MissingSamplingConfigMessage
import com.amplitude.RemoteConfigFetcher
import com.amplitude.ScopedSuspendLambda
import com.amplitude.SessionReplayDispatchers
import com.amplitude.StorageBackend
import kotlinx.coroutines.launch

internal class ConfigManager(
    @JvmField val apiKey: String,
    @JvmField val optOut: Boolean,
    @JvmField val enableRemoteConfig: Boolean,
    @JvmField var sessionReplayConfig: SessionReplayConfig,
    @JvmField val remoteConfigServer: RemoteConfigServer,
    @JvmField internal val storage: StorageBackend,
    private val sessionReplayDispatchers: SessionReplayDispatchers,
    @JvmField internal val sessionReplayLogger: LoggerWrapper,
) {
    @JvmField
    internal var configSource = "local"

    /**
     * Stored values are applied before the launch, so they are already in place when the
     * background fetch is started. logConfig runs on both paths.
     */
    internal fun fetchRemoteConfig(context: Context, library: String, onConfigChangedHandler: (old: SessionReplayConfig, new: SessionReplayConfig) -> Unit) {
        if (!enableRemoteConfig) {
            sessionReplayLogger.info("Remote config disabled, using local config")
            logConfig()
            return
        } else {
            try {
                val storedConfig = remoteConfigServer.fetchFromStorage(storage)
                if (storedConfig == null) {
                    configSource = "local"
                    sessionReplayLogger.warn("Missing stored config, using local config")
                } else {
                    configSource = "storage"
                    updateConfigWithRemoteConfig(storedConfig, onConfigChangedHandler)
                }
            } catch (e: Exception) {
                // A failure while reading storage or inside the handler is only logged. The fetch
                // below is still launched, and configSource keeps the value it had before.
                sessionReplayLogger.errorWithThrowable(e, ExceptionMessage(e))
            }

            sessionReplayDispatchers.scope.launch(context = sessionReplayDispatchers.dispatcher, block = ScopedSuspendLambda(RemoteConfigFetcher(this, context, library, onConfigChangedHandler)))
        }
        logConfig()
    }

    /**
     * The new config is built from the privacy and sampling parts only; any other setting of the
     * old config is not carried over. When the response has no sessionReplay section, both parts
     * come from a default-constructed SessionReplayConfig.
     */
    internal fun updateConfigWithRemoteConfig(remoteConfig: RemoteConfig, onConfigChangedHandler: (old: SessionReplayConfig, new: SessionReplayConfig) -> Unit) {
        val oldConfig = sessionReplayConfig
        // This local shadows the property, so the assignment below needs the explicit this.
        val sessionReplayConfig: SessionReplayConfig = remoteConfig.sessionReplayConfig ?: SessionReplayConfig()
        val newRemotePrivacyConfig: RemotePrivacyConfig? = sessionReplayConfig.privacyConfig
        val newSamplingConfig: SamplingConfig? = sessionReplayConfig.samplingConfig

        if (newRemotePrivacyConfig == null) {
            sessionReplayLogger.warnLazily { MissingPrivacyConfigMessage }
        }

        if (newSamplingConfig == null) {
            sessionReplayLogger.warnLazily { MissingSamplingConfigMessage }
        }

        val newConfig = SessionReplayConfig(
            privacyConfig = newRemotePrivacyConfig,
            samplingConfig = newSamplingConfig,
        )

        // The handler is called after the assignment, so any code it reaches through this manager
        // already sees the new config.
        this.sessionReplayConfig = newConfig
        onConfigChangedHandler.invoke(oldConfig, newConfig)
    }

    // Method to log the current configuration
    internal fun logConfig(title: String = "Current Configuration:") {
        sessionReplayLogger.infoLazily { ConfigDebugMessage(this, title) }
    }
}
