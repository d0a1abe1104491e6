@file:JvmName("RemoteConfigServerKt")

package com.amplitude.android.sessionreplay.config

import com.amplitude.ba
import com.amplitude.c4
import com.amplitude.ia

/**
 * US and EU endpoints for the config service, chosen by server zone.
 */
private const val US_SERVER_URL = "https://sr-client-cfg.amplitude.com/config"

private const val EU_SERVER_URL = "https://sr-client-cfg.eu.amplitude.com/config"

val ia.remoteConfigServer: RemoteConfigServer by c4.a(ba.a)
