/*
 * Copies fourteen capture options, held from construction, onto a SessionReplay.Configuration when
 * invoked, so a flat list of arguments can be applied as a configuration block. Each field is
 * assigned as given, nulls included, overwriting the configuration's defaults; only sampleRate is
 * converted.
 */
package com.amplitude.android.sessionreplay

import com.amplitude.android.sessionreplay.config.PrivacyConfig
import com.amplitude.android.sessionreplay.config.RecordLogOptions
import com.amplitude.common.Logger
import com.amplitude.core.ServerZone

internal class ConfigureOptionsLambda(
    val optOut: Boolean,
    val sampleRate: Number,
    val logger: Logger?,
    val enableRemoteConfig: Boolean,
    val serverZone: ServerZone,
    val serverUrl: String?,
    val bandwidthLimitBytes: Int?,
    val storageLimitMB: Int?,
    val privacyConfig: PrivacyConfig,
    val library: String,
    val autoStart: Boolean,
    val uiChangeCallback: (() -> Unit)?,
    val recordLogOptions: RecordLogOptions,
    val captureWebViews: Boolean
) : (SessionReplay.Configuration) -> Unit {
    override fun invoke(config: SessionReplay.Configuration) {
        config.optOut = optOut
        // Any Number is accepted and widened to Double, e.g. an Int 1 becomes 1.0 and a Float 0.1f
        // becomes roughly 0.10000000149.
        config.sampleRate = sampleRate.toDouble()
        config.logger = logger
        config.enableRemoteConfig = enableRemoteConfig
        config.serverZone = serverZone
        config.serverUrl = serverUrl
        config.bandwidthLimitBytes = bandwidthLimitBytes
        config.storageLimitMB = storageLimitMB
        config.privacyConfig = privacyConfig
        config.library = library
        config.autoStart = autoStart
        config.uiChangeCallback = uiChangeCallback
        config.recordLogOptions = recordLogOptions
        config.captureWebViews = captureWebViews
    }
}
