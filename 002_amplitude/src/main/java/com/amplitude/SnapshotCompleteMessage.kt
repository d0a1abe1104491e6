/*
 * Builds a message with a snapshot's duration, e.g. "snapshot complete (42 ms)".
 */
package com.amplitude

internal class SnapshotCompleteMessage(
    private val durationMs: Long
) : () -> String {
    override fun invoke(): String = "snapshot complete ($durationMs ms)"
}
