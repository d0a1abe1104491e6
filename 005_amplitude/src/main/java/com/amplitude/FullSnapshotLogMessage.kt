package com.amplitude

/**
 * Log message emitted when processing a full snapshot.
 * Configured as: { "Processing a full snapshot." }
 */
internal object FullSnapshotLogMessage : () -> String {
    override fun invoke(): String {
        // Fixed text, no state captured.
        return "Processing a full snapshot."
    }
}
