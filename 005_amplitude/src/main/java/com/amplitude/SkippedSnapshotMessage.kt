/*
 * Supplies a log text for a snapshot skipped over the latency limit.
 */
package com.amplitude

internal class SkippedSnapshotMessage(val latencyMs: Long) : () -> String {
    override fun invoke(): String {
        return "Skipping snapshot processing since processing latency ($latencyMs) > (500)"
    }
}
