/*
 * Formats, only when invoked, a summary log line with the session id, its duration, the elapsed
 * time, a fixed 0ms field and the snapshot count.
 */
package com.amplitude

class SnapshotSummaryMessage(
    private val session: SessionSummary,
    private val elapsedMs: Long
) : () -> String {
    private fun describe(): String {
        return "===== ${session.id} - ${session.durationMs}ms - ${elapsedMs}ms - 0ms - ${session.snapshotCount} snapshots"
    }

    override fun invoke(): String {
        return describe()
    }
}
