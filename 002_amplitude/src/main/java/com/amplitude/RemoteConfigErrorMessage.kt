/*
 * Builds the remote-config failure log text from the exception's string form.
 */
package com.amplitude

internal class RemoteConfigErrorMessage(private val exception: Exception) : () -> String {
    override fun invoke(): String {
        return "Error updating config from remote: $exception"
    }
}
