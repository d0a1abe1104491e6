/*
 * Produces a fixed log line announcing a full snapshot, built only when invoked.
 */
package com.amplitude

class ProcessingSnapshotMessage : () -> Any {
    override fun invoke(): Any {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "Processing a full snapshot."
    }
}
