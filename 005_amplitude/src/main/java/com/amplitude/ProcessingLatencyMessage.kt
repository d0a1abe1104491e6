/*
 * Supplies, when invoked, a log text reporting processing latency in milliseconds.
 */
package com.amplitude

internal class ProcessingLatencyMessage(val latencyMs: Long) : () -> String {
    override fun invoke(): String {
        return "Processing latency: $latencyMs ms"
    }
}
