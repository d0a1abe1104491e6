/*
 * Builds the listener-attach error text from the cause's string form, only when invoked.
 */
package com.amplitude

internal class AttachListenersErrorMessage(
    private val cause: Throwable
) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error attaching listeners: $cause"
    }
}
