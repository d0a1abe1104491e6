/*
 * Supplies the log message used when an incremental snapshot has no changes.
 */
package com.amplitude

internal object NoChangeSkipMessage : () -> String {
    override fun invoke(): String = "No changes in incremental snapshot. Skipping."
}
