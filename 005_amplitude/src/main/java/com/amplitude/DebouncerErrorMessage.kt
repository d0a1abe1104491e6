/*
 * Constant log message supplier, created once as an object and invoked only when logged.
 */
package com.amplitude

internal object DebouncerErrorMessage : () -> String {
    override fun invoke(): String {
        return "Debouncer error"
    }
}
