package com.amplitude

/**
 * A key/value pair of strings.
 */
internal data class KeyValueEntry(
    val key: String,
    val value: String,
)
