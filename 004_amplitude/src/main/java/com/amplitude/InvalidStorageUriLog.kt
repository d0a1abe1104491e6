/*
 * When invoked, supplies a message reporting the storage block URI that was rejected.
 */
package com.amplitude

internal class InvalidStorageUriLog(private val uri: String) : () -> String {
    fun describeInvalidUri(): String {
        return "Invalid session replay storage block uri: $uri"
    }

    override fun invoke(): String {
        return describeInvalidUri()
    }
}
