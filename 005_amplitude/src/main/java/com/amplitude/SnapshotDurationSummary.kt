/*
 * Produces a banner log line with the average snapshot duration, which is EventLogger.scale
 * divided by EventLogger.totalCount.
 */
package com.amplitude

internal object SnapshotDurationSummary : () -> String {
    override fun invoke(): String = averageDurationMessage()

    internal fun averageDurationMessage(): String {
        val average = EventLogger.scale / EventLogger.totalCount
        return "===== Average snapshot duration: ${average}ms ====="
    }
}
