/*
 * Supplies a snapshot-complete log message with its duration as a String function.
 */
package com.amplitude

internal class SnapshotCompleteDescriber(
    private val durationMs: Long
) : () -> String {
    fun describe(): String = "snapshot complete (${durationMs} ms)"

    override fun invoke(): String = describe()
}
