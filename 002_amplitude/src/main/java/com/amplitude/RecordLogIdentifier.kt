/*
 * Identifies records by session id, with the device id possibly absent.
 */
package com.amplitude

internal data class RecordLogIdentifier(
    val sessionId: String,
    val deviceId: String?
)
