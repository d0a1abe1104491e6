package com.amplitude

/**
 * Builds the log message for an invalid session replay storage block [uri].
 */
internal class InvalidBlockUriMessage(val uri: String) : () -> Any {
    fun invalidUriMessage(): String = "Invalid session replay storage block uri: $uri"

    /**
     * The message string is built on each invoke, not when this object is constructed.
     */
    override fun invoke(): Any {
        return invalidUriMessage()
    }
}
