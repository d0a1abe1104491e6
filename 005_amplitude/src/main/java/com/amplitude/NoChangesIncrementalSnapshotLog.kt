/*
 * Constant message supplier, logged when an unchanged incremental snapshot is skipped.
 */
package com.amplitude

internal object NoChangesIncrementalSnapshotLog : () -> String {
    override fun invoke(): String {
        return "No changes in incremental snapshot. Skipping."
    }
}
