/*
 * Minimum RAM in bytes, core count and optional CPU frequency in MHz for one tier.
 */
package com.amplitude

internal data class TierCutoff(
    val minRamBytes: Long,
    val minCores: Int,
    val minFreqMHz: Int?,
)
