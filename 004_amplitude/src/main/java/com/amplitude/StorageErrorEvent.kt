/*
 * Builds, when invoked, a log message from the file write error's message text.
 */
package com.amplitude

internal class StorageErrorEvent(private val error: Throwable) : Function0<String> {
    override fun invoke() = describeWriteError()

    private fun describeWriteError() = "Error writing data to file: ${error.message}"
}
