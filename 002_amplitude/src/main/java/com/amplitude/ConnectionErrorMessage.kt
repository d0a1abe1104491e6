/*
 * Formats a connection failure as log text by embedding the error's string form.
 */
package com.amplitude

class ConnectionErrorMessage(
    private val error: Throwable,
) : () -> Any {
    fun buildMessage(): String {
        return "Connection Error: $error"
    }

    override fun invoke(): Any = buildMessage()
}
