/*
 * Formats the given latency into a fixed snapshot-skipping log text, on demand.
 */
package com.amplitude

internal class SkipSnapshotMessage(private val latencyMs: Long) : () -> String {
  override fun invoke(): String {
    return "Skipping snapshot processing since processing latency ($latencyMs) > (500)"
  }
}
