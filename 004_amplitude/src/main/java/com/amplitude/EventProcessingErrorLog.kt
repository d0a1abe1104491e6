/*
 * Formats an event processing failure as the bracketed component name, a fixed prefix and the
 * throwable's message.
 */
package com.amplitude

class EventProcessingErrorLog(private val component: CallbackHolder, private val error: Throwable) : () -> String {
    override fun invoke(): String {
        val message = "[${component.name()}] Error processing event data: ${error.message}"
        return message
    }
}
