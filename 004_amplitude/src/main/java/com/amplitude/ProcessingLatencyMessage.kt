/*
 * Formats the measured processing latency in milliseconds as log text, on demand.
 */
package com.amplitude

internal class ProcessingLatencyMessage(private val latencyMs: Long) : () -> String {
  override fun invoke(): String {
    return "Processing latency: $latencyMs ms"
  }
}
