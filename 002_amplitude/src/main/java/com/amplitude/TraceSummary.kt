/*
 * Lazily formats a trace line with key, last timestamp, total milliseconds and snapshot count.
 */
package com.amplitude

private class TraceSummary(
    private val trace: LogEntry,
    private val totalMs: Long,
) : () -> String {
    override fun invoke(): String = "===== ${trace.key} - ${trace.lastTimestamp}ms - ${totalMs}ms - ${0}ms - ${trace.count} snapshots"
}
