/*
 * Immutable settings record; as a data class it gets value equality, copy and toString.
 */
package com.amplitude

internal data class ResolvedConfig(
    val apiKey: String,
    val autoStart: Boolean,
    val bandwidthLimitBytes: Int,
    val enableRemoteConfig: Boolean,
    val library: String,
    val storageLimitBytes: Long,
    val optOut: Boolean,
    val captureWebViews: Boolean,
)
