/*
 * Builds the message for a snapshot skipped because processing latency passed 500.
 */
package com.amplitude

class LatencySkipLog(
    private val latencyMs: Long,
) {
    fun buildMessage(): String {
        return "Skipping snapshot processing since processing latency ($latencyMs) > (500)"
    }
}
