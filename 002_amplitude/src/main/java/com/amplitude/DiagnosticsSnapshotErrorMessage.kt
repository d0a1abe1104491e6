/*
 * Produces the diagnostics snapshot error text, built from the cause's string form only when
 * invoked.
 */
package com.amplitude

internal class DiagnosticsSnapshotErrorMessage(
    private val cause: Throwable
) : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Error creating diagnostics snapshot: $cause"
    }
}
