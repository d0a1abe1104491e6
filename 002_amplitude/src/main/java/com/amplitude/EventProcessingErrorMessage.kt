/*
 * Builds a log line on demand from the session's id and the error's message when invoked.
 */
package com.amplitude

internal class EventProcessingErrorMessage(
    private val session: CoroutineSessionBase,
    private val error: Throwable,
) : () -> Any {
    override fun invoke(): Any {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "[${session.sessionId}] Error processing event data: ${error.message}"
    }
}
