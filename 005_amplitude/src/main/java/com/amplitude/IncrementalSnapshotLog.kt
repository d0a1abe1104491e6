/*
 * Constant debug message supplier for when an incremental snapshot is processed.
 */
package com.amplitude

internal object IncrementalSnapshotLog : () -> String {
    override fun invoke(): String {
        return "Processing an incremental snapshot."
    }
}
