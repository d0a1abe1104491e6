/*
 * Builds a timing line from the counter's sessionId, lastTime and sequence plus elapsedMs, with
 * the fourth field fixed at 0ms.
 */
package com.amplitude

class SnapshotTimingMessage(
    private val stats: SessionCounter,
    private val elapsedMs: Long,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String =
        "===== ${stats.sessionId} - ${stats.lastTime}ms - ${elapsedMs}ms - 0ms - ${stats.sequence} snapshots"
}
