/*
 * Lazily builds the log text for a failed data-file write from the throwable's message only, which
 * prints as null when absent.
 */
package com.amplitude

internal class DataFileWriteErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error writing data to file: ${error.message}"
    }
}
