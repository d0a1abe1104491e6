/*
 * Supplies, when invoked, a log message embedding the block-clearing error's string form.
 */
package com.amplitude

internal class ClearBlockErrorEvent(private val error: Throwable) : Function0<String> {
    override fun invoke() = describeClearError()

    private fun describeClearError() = "Error clearing block: $error"
}
