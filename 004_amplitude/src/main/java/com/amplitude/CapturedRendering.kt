/*
 * Pairs a captured segment store with the privacy fingerprint it was taken under, and prints both
 * in toString.
 */
package com.amplitude

internal data class CapturedRendering(val rendering: SegmentStore, override val privacyFingerprint: Long) : PrivacyFingerprinted {
    override fun toString(): String = "Captured(rendering=$rendering, privacyFingerprint=$privacyFingerprint)"
}
