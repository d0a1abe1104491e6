/*
 * Returns the given URL when it is non-null, and otherwise picks the default config endpoint for
 * the US or EU server zone.
 */
package com.amplitude

import com.amplitude.core.ServerZone

class ServerZoneConfigUrl(
    private val url: String?,
    private val zone: ServerZone
) : () -> String {
    override fun invoke(): String {
        return url ?: when (zone) {
            ServerZone.US -> "https://sr-client-cfg.amplitude.com/config"
            ServerZone.EU -> "https://sr-client-cfg.eu.amplitude.com/config"
        }
    }
}
