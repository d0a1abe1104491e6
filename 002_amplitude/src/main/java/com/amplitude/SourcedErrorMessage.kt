package com.amplitude

/**
 * Error message with error source info.
 */
internal class SourcedErrorMessage(
    private val source: CoroutineSessionBase,
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String {
        // Formats as "[tag] message"; a null message prints as "null".
        return "[${source.sessionId}] ${error.message}"
    }
}
