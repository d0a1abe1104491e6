package com.amplitude

/**
 * Builds the log text from the caught exception's message when invoked; a null message prints as
 * "null".
 */
internal class WebviewCheckErrorLambda(val error: Exception) : () -> String {
    private fun buildMessage(): String {
        return "[Webview] Error performing checks: ${error.message}"
    }

    override fun invoke(): String {
        return buildMessage()
    }
}
