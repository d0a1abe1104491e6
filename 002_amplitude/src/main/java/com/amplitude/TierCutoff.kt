package com.amplitude

/**
 * Minimum hardware thresholds of a tier.
 *
 * @param minRamBytes   The minimum RAM size (bytes).
 * @param minCores      The minimum number of CPU cores.
 * @param minFreqMHz    The minimum *max-frequency* of the CPU (MHz). May be null.
 */
internal data class TierCutoff(
    val minRamBytes: Long,
    val minCores: Int,
    val minFreqMHz: Int?
)
