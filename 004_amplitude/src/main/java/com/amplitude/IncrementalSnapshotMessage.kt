package com.amplitude

/**
 * Lazy log message emitted when an incremental snapshot is processed.
 */
internal object IncrementalSnapshotMessage : () -> String {
    /**
     * It always returns the same constant text with no state.
     */
    override fun invoke(): String = "Processing an incremental snapshot."
}
