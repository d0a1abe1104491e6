/*
 * Holds a session id and device id pair, compared by value.
 */
package com.amplitude

internal data class RecordLogIdentifier(
    val sessionId: String,
    val deviceId: String,
)
