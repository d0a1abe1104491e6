package com.amplitude.android.sessionreplay.config

import com.amplitude.dd
import com.amplitude.ga
import com.amplitude.o9
import com.amplitude.ra
import com.amplitude.t9
import com.amplitude.u9
import com.amplitude.v9

import kotlinx.coroutines.launch

class RemoteConfigManager(
    private val config: ga,
    var sessionReplayConfig: RemoteSessionReplayConfig,
    private val remoteConfigServer: RemoteConfigServer,
    private val sessionReplayDispatchers: ra,
    private val sessionReplayLogger: dd,
) {
    /**
     * Set to "local" or "storage" below, depending on whether a stored config was applied.
     */
    var configSource: String = "local"

    /**
     * When config.d is true, any stored config is applied synchronously, then a background fetch
     * is launched. When it is false, neither happens and only the local config is logged.
     */
    internal fun fetchRemoteConfig(onConfigChangedHandler: (RemoteSessionReplayConfig?, RemoteSessionReplayConfig) -> Unit) {
        if (config.d.not()) {
            sessionReplayLogger.a?.info("Remote config disabled, using local config")
            logConfig()
            return
        }

        // Apply the stored config first
        try {
            // The stored config is applied first, so a cached value takes effect without waiting
            // on the network.
            val remoteConfig = remoteConfigServer.fetchFromStorage()
            if (remoteConfig == null) {
                configSource = "local"
                sessionReplayLogger.a?.warn("Missing stored config, using local config")
            } else {
                configSource = "storage"
                updateConfigWithRemoteConfig(
                    remoteConfig,
                    onConfigChangedHandler,
                )
            }
        } catch (e: Exception) {
            // A failed storage read is only logged; the background fetch below still launches.
            sessionReplayLogger.a(e, o9(e))
        }

        // Runs on dispatcher b, so this method returns without waiting for the network.
        sessionReplayDispatchers.launch(sessionReplayDispatchers.b.value) {
            fetchRemoteConfigAsync(
                remoteConfigManager = this@RemoteConfigManager,
                onConfigChangedHandler = onConfigChangedHandler,
            )
        }
        logConfig()
    }

    /**
     * Update the remote config.
     * @param remoteConfig The remote config.
     * @param onConfigChangedHandler The config updated handler.
     */
    internal fun updateConfigWithRemoteConfig(
        remoteConfig: RemoteConfig,
        onConfigChangedHandler: (RemoteSessionReplayConfig?, RemoteSessionReplayConfig) -> Unit,
    ) {
        val oldConfig = sessionReplayConfig
        // A missing sessionReplay section resets to an empty config rather than keeping the old
        // one.
        val newConfig = remoteConfig.sessionReplayConfig ?: RemoteSessionReplayConfig()

        val privacyConfig = newConfig.privacyConfig
        val samplingConfig = newConfig.samplingConfig

        if (privacyConfig == null) {
            sessionReplayLogger.d(u9.a)
        }
        if (samplingConfig == null) {
            sessionReplayLogger.d(v9.a)
        }

        // Null sub-configs are kept as null after logging, replacing any earlier values.
        sessionReplayConfig = RemoteSessionReplayConfig(
            privacyConfig = privacyConfig,
            samplingConfig = samplingConfig,
        )

        // The handler gets both the previous and the new config, and is called even if nothing
        // changed.
        onConfigChangedHandler(oldConfig, sessionReplayConfig)
    }

    internal fun logConfig(title: String = "Current Configuration:") {
        sessionReplayLogger.c(t9(this, title))
    }
}
