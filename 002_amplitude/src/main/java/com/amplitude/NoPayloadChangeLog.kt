/*
 * Supplies a fixed log message for a skipped, unchanged incremental snapshot.
 */
package com.amplitude

object NoPayloadChangeLog : () -> Any? {
    override fun invoke(): Any? {
        return "No payload changes in incremental snapshot. Skipping."
    }
}
