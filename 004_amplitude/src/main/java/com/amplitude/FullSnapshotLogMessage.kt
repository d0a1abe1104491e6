/*
 * Returns a fixed log line announcing a full snapshot whenever invoked.
 */
package com.amplitude

object FullSnapshotLogMessage : () -> String {
    override fun invoke(): String {
        return "Processing a full snapshot."
    }
}
