/*
 * Supplies a fixed log message for incremental snapshot processing.
 */
package com.amplitude

object IncrementalSnapshotMessage : () -> Any {
    override fun invoke(): Any = "Processing an incremental snapshot."
}
