/*
 * Fetches the remote session replay config once and applies it through the manager, logging each
 * outcome. A fetch exception logs the error and the config, then stops. A null result logs a
 * fallback warning and returns. A non-null result sets configSource to "remote" and passes the
 * config and onConfigLoaded to updateConfigWithRemoteConfig. Exceptions after the fetch are
 * logged, not rethrown.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.RemoteConfig
import com.amplitude.android.sessionreplay.config.RemoteConfigManager
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

class RemoteConfigFetchAction(
    val remoteConfigManager: RemoteConfigManager,
    val onConfigLoaded: (remoteConfig: SessionReplayConfig?, serverRemoteConfig: SessionReplayConfig) -> Unit,
) {

    suspend operator fun invoke() {
        var remoteConfig: RemoteConfig? = null
        try {
            remoteConfig = this.remoteConfigManager.remoteConfigServer.fetch()
        } catch (e: Exception) {
            remoteConfigManager.sessionReplayLogger.errorWithStack(e, RemoteConfigErrorMessage(e))
            remoteConfigManager.logConfig()
            return
        }

        if (remoteConfig == null) {
            try {
                remoteConfigManager.sessionReplayLogger.warnLazy(RemoteConfigFallbackLog(remoteConfigManager))
                // This return skips the final logConfig; execution reaches it only if the warning
                // itself throws.
                return
            } catch (e: Exception) {
                remoteConfigManager.sessionReplayLogger.errorWithStack(e, RemoteConfigErrorMessage(e))
            }
        } else {
            try {
                remoteConfigManager.sessionReplayLogger.infoLazy(FetchedConfigMessage)
                remoteConfigManager.configSource = "remote"

                remoteConfigManager.updateConfigWithRemoteConfig(remoteConfig, onConfigLoaded)
            } catch (e: Exception) {
                remoteConfigManager.sessionReplayLogger.errorWithStack(e, RemoteConfigErrorMessage(e))
            }
        }
        remoteConfigManager.logConfig()
    }
}
