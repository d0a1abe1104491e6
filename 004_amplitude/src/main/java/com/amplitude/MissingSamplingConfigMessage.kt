/*
 * Supplies the constant missing-sampling-config warning text, built only when invoked.
 */
package com.amplitude

internal object MissingSamplingConfigMessage : () -> String {
  override fun invoke(): String {
    return "Missing sampling config in remote config"
  }
}
