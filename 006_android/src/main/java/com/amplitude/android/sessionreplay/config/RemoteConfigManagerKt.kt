@file:JvmName("RemoteConfigManagerKt")

package com.amplitude.android.sessionreplay.config

import com.amplitude.c4
import com.amplitude.ia
import com.amplitude.w9

/**
 * Exposed as an extension property on ia through a delegate.
 */
val ia.remoteConfigManager: RemoteConfigManager by c4.a(w9.a)
