/*
 * Supplies the log text for an incremental snapshot that has no changes.
 */
package com.amplitude

private object NoChangesLogMessage : () -> String {
    override fun invoke(): String = "No changes in incremental snapshot. Skipping."
}
