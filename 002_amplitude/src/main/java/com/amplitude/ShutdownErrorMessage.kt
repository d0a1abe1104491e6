/*
 * Lazy log message that describes an error raised during shutdown.
 */
package com.amplitude

internal class ShutdownErrorMessage(
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String = "Error during shutdown: $error"
}
