/*
 * Holds the mask level, which defaults to MEDIUM. Equality, hashing and the text form all depend
 * only on that level, so two configs with the same level compare equal.
 */
package com.amplitude.android.sessionreplay.config

class PrivacyConfig(
    val maskLevel: MaskLevel = MaskLevel.MEDIUM,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivacyConfig) return false
        return maskLevel == other.maskLevel
    }

    override fun hashCode(): Int {
        return maskLevel.hashCode()
    }

    override fun toString(): String {
        return "PrivacyConfig(maskLevel=$maskLevel)"
    }
}
