/*
 * Builds, only when invoked, a log line with the processing latency in milliseconds.
 */
package com.amplitude

internal class ProcessingLatencyMessage(
    private val processingLatencyMs: Long,
) : () -> String {
    fun buildLatencyMessage() = "Processing latency: $processingLatencyMs ms"

    override fun invoke() = buildLatencyMessage()
}
