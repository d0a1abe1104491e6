/*
 * Holds the session id and sequence number taken from a storage-block URI.
 */
package com.amplitude

internal data class DataBlockUriInfo(
    val sessionId: String,
    val sequenceId: Int
)
