/*
 * Builds a log line from the held Throwable's string form, only when invoked.
 */
package com.amplitude

class SnapshotErrorMessage(internal val error: Throwable) : () -> String {
    private fun buildMessage(): String {
        return "Error processing snapshot: $error"
    }

    override fun invoke(): String {
        return buildMessage()
    }
}
