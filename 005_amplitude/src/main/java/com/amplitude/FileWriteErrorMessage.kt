/*
 * Lazily builds the log text for a failed file write from the throwable's message, which prints as
 * null when absent.
 */
package com.amplitude

internal class FileWriteErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error writing to file: ${error.message}"
    }
}
