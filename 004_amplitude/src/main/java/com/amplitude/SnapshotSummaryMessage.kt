/*
 * Formats one snapshot statistic as a log line: name, duration, the given diff, a fixed zero, and
 * snapshot count.
 */
package com.amplitude

internal class SnapshotSummaryMessage(private val stats: ComparableItem, private val diff: Long) :
    () -> String {
    override fun invoke(): String {
        return "===== ${stats.name} - ${stats.duration}ms - ${diff}ms - 0ms - " + "${stats.count} snapshots"
    }
}
