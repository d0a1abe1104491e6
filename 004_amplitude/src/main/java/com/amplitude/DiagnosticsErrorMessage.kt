package com.amplitude

/**
 * Message logged when a diagnostics snapshot could not be created.
 */
internal class DiagnosticsErrorMessage(private val error: Throwable) : () -> String {
    /**
     * The throwable's toString supplies its class and message; no stack trace is included.
     */
    fun buildMessage() = "Error creating diagnostics snapshot: $error"

    override fun invoke(): String = buildMessage()
}
