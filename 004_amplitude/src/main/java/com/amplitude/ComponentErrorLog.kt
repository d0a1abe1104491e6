/*
 * Formats a component error as its bracketed name followed by the throwable's message.
 */
package com.amplitude

internal class ComponentErrorLog(private val component: CallbackHolder, private val error: Throwable) : () -> String {
    override fun invoke(): String {
        val message = "[${component.name()}] ${error.message}"
        return message
    }
}
