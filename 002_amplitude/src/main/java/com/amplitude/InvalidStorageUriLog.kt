package com.amplitude

/**
 * A function class that builds the invalid storage URI message
 * Implementation of Function0<String> to access uri
 */
internal class InvalidStorageUriLog(
    private val uri: String
) : Function0<String> {
    /**
     * The uri is printed as given, fixed when this object is created.
     */
    override fun invoke(): String = "Invalid session replay storage block uri: $uri"
}
