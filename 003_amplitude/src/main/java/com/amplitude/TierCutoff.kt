/*
 * Minimum RAM, core count and optional CPU frequency for a tier.
 */
package com.amplitude

internal data class TierCutoff(
    val minRamBytes: Long,
    val minCores: Int,
    val minFreqMHz: Int?,
)
