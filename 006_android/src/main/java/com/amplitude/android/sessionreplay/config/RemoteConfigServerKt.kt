/*
 * Exposes a lazily scoped RemoteConfigServer as an extension property on SessionReplayOptions,
 * built by RemoteConfigServerFactory; the file also declares private per-region endpoint
 * constants.
 */
@file:JvmName("RemoteConfigServerKt")

package com.amplitude.android.sessionreplay.config

import com.amplitude.LazyDelegates
import com.amplitude.RemoteConfigServerFactory
import com.amplitude.SessionReplayOptions

private const val US_SERVER_URL = "https://sr-client-cfg.amplitude.com/config"

private const val EU_SERVER_URL = "https://sr-client-cfg.eu.amplitude.com/config"

internal val SessionReplayOptions.remoteConfigServer: RemoteConfigServer by LazyDelegates.lazyScoped(RemoteConfigServerFactory)
