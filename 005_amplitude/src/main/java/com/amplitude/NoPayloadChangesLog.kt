/*
 * Constant message supplier, logged when an incremental snapshot's payload is unchanged and
 * skipped.
 */
package com.amplitude

internal object NoPayloadChangesLog : () -> String {
    override fun invoke(): String {
        return "No payload changes in incremental snapshot. Skipping."
    }
}
