/*
 * Builds a log line when invoked, from SnapshotStats.sampleRate divided by
 * SnapshotStats.sampleCount, labelled as milliseconds.
 */
package com.amplitude

internal object AverageSnapshotDurationMessage : () -> String {
    override fun invoke(): String {
        return buildMessage()
    }

    fun buildMessage(): String {
        return "===== Average snapshot duration: ${SnapshotStats.sampleRate / SnapshotStats.sampleCount}ms ====="
    }
}
