/*
 * Supplies, when invoked, a file write failure log message from the error's message.
 */
package com.amplitude

internal class WriteFailedEvent(private val error: Throwable) : Function0<String> {
    override fun invoke() = describeError()

    private fun describeError() = "Error writing to file: ${error.message}"
}
