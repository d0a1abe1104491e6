/*
 * Holds a session id and an integer sequence id, compared by value.
 */
package com.amplitude

internal data class DataBlockUriInfo(
    val sessionId: String,
    val sequenceId: Int,
)
