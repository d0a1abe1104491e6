/*
 * Minimum RAM, core count and optional CPU MHz that define a device tier.
 */
package com.amplitude

internal data class TierCutoff(val minRamBytes: Long, val minCores: Int, val minFreqMHz: Int?)
