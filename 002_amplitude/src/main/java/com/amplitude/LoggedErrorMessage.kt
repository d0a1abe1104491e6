/*
 * Formats an error's message, prefixed by the bracketed session id of its source.
 */
package com.amplitude

internal class LoggedErrorMessage(
    private val source: CoroutineSessionBase,
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "[${source.sessionId}] ${error.message}"
    }
}
