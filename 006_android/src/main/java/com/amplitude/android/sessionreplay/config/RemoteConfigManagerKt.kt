@file:JvmName("RemoteConfigManagerKt")

package com.amplitude.android.sessionreplay.config

import com.amplitude.LazyDelegates
import com.amplitude.RemoteConfigManagerFactory
import com.amplitude.SessionReplayOptions

/**
 * Exposed as an extension property on SessionReplayOptions through a delegate.
 */
internal val SessionReplayOptions.remoteConfigManager: RemoteConfigManager by LazyDelegates.lazyScoped(RemoteConfigManagerFactory)
