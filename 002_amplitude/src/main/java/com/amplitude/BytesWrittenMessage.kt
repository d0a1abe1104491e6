/*
 * Builds the byte-count log text only when invoked, so messages that are never logged are never
 * formatted.
 */
package com.amplitude

/**
 * Logged for each entry written to a storage file, with its size in UTF-8 bytes.
 */
internal class BytesWrittenMessage(
    private val bytes: Long,
) : () -> String {
    override fun invoke(): String = "Bytes written: $bytes"
}
