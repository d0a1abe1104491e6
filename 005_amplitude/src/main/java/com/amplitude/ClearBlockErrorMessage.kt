/*
 * Lazily builds the log text for a failed block clear, embedding the throwable's full string form.
 */
package com.amplitude

internal class ClearBlockErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error clearing block: $error"
    }
}
