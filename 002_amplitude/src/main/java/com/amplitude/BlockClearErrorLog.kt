/*
 * Builds a lazy log message for a failure while clearing a block.
 */
package com.amplitude

internal class BlockClearErrorLog(val error: Throwable) : () -> Any? {
    private fun buildMessage(): String {
        return "Error clearing block: $error"
    }

    override fun invoke(): Any? {
        return buildMessage()
    }
}
