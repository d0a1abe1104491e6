/*
 * Builds log text reporting a finished snapshot with its duration in milliseconds.
 */
package com.amplitude

class SnapshotCompleteMessage(
    private val durationMs: Long,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "snapshot complete ($durationMs ms)"
}
