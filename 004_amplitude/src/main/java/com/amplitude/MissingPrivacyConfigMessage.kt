/*
 * Supplies the constant missing-privacy-config warning text, built only when invoked.
 */
package com.amplitude

internal object MissingPrivacyConfigMessage : () -> String {
  override fun invoke(): String {
    return "Missing privacy config in remote config"
  }
}
