/*
 * Holds a Compose node's privacy settings and ranks how strongly they mask it.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.config.MaskLevel

internal data class ComposePrivacyState(
    val privacyMode: PrivacyMode,
    val minimumMaskLevel: MaskLevel?,
    val maskText: Boolean,
) {
    /**
     * Blocked gives 2 regardless of maskText; otherwise maskText gives 1, else 0.
     */
    fun maskLevelRank(): Int {
        return when {
            privacyMode.isBlocked() -> 2
            maskText -> 1
            else -> 0
        }
    }

    companion object {
        @JvmField
        val DEFAULT: ComposePrivacyState = ComposePrivacyState(PrivacyMode.BLOCK, null, true)
    }
}
