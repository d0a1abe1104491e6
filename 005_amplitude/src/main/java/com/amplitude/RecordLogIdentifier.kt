package com.amplitude

/**
 * A value type representing a recording log identifier.
 *
 * It is immutable and can be used as a map key.
 * Two identifiers are equal when both their session ID and device ID match.
 */
internal data class RecordLogIdentifier(
    val sessionId: String,
    val deviceId: String?,
)
