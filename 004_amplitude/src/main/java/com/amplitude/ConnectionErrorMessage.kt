/*
 * Builds a log message that puts a connection label before the error's string form.
 */
package com.amplitude

internal class ConnectionErrorMessage(private val error: Throwable) : () -> String {
    fun describeError(): String = "Connection Error: $error"

    override fun invoke(): String = describeError()
}
