package com.amplitude

/** A captured [ReplayState] together with the privacy fingerprint that was
 *  in effect when it was captured. */
internal data class CapturedFrame(
    val rendering: ReplayState,
    val privacyFingerprint: Long,
) : TimestampSource {
    /**
     * The privacy fingerprint doubles as the timestamp, so ordering by timestamp orders frames by
     * fingerprint value.
     */
    override fun getTimestamp(): Long = privacyFingerprint

    override fun toString(): String = "Captured(rendering=$rendering, privacyFingerprint=$privacyFingerprint)"
}
