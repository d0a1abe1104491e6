/*
 * Keys log records by session id and an optional device id.
 */
package com.amplitude

internal data class RecordLogIdentifier(val sessionId: String, val deviceId: String?)
