/*
 * Reads the session id and error text only when invoked, so a null error message appears as
 * "null".
 */
package com.amplitude

/**
 * Error message for an embedded view event that failed to convert, with its source.
 */
internal class EmbeddedEventErrorMessage(
    private val source: CoroutineSessionBase,
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "[${source.sessionId}] Error handling embedded view event: ${error.message}"
    }
}
