/*
 * Message supplier returning the same constant debouncer error text each call.
 */
package com.amplitude

internal object DebouncerErrorMessage : () -> String {
    override fun invoke(): String = "Debouncer error"
}
