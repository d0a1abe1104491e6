/*
 * Supplies the constant low-memory log text, built only when invoked.
 */
package com.amplitude

internal object LowMemoryMessage : () -> String {
  override fun invoke(): String {
    return "In low memory state, clearing cache and stopping session replay"
  }
}
