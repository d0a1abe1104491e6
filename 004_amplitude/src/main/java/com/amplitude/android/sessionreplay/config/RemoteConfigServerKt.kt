/*
 * Builds a RemoteConfigServer for a server zone by choosing that zone's fixed config endpoint and
 * passing the logger through.
 */
package com.amplitude.android.sessionreplay.config

import com.amplitude.DiagnosticLogger
import com.amplitude.core.ServerZone

internal fun RemoteConfigServer(serverZone: ServerZone, logger: DiagnosticLogger) =
    RemoteConfigServer(
        when (serverZone) {
            // Each zone has its own host, so EU clients fetch config from the EU endpoint.
            ServerZone.US -> "https://sr-client-cfg.amplitude.com/config"
            ServerZone.EU -> "https://sr-client-cfg.eu.amplitude.com/config"
        },
        logger,
    )
