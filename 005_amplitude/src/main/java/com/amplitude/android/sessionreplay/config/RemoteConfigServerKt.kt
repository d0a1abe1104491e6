/*
 * Builds a RemoteConfigServer for a ServerZone, choosing the US or the EU endpoint URL; the when
 * has one branch for each of the two zones.
 */
@file:JvmName("RemoteConfigServerKt")

package com.amplitude.android.sessionreplay.config

import com.amplitude.LoggerWrapper
import com.amplitude.core.ServerZone

internal fun RemoteConfigServer(
    serverZone: ServerZone,
    logger: LoggerWrapper,
): RemoteConfigServer {
    val serverUrl = when (serverZone) {
        ServerZone.US -> "https://sr-client-cfg.amplitude.com/config"
        ServerZone.EU -> "https://sr-client-cfg.eu.amplitude.com/config"
    }
    return RemoteConfigServer(serverUrl, logger)
}
