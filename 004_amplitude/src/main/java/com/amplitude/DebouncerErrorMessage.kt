/*
 * Supplies the constant debouncer error log text, built only when invoked.
 */
package com.amplitude

internal object DebouncerErrorMessage : () -> String {
  override fun invoke(): String {
    return "Debouncer error"
  }
}
