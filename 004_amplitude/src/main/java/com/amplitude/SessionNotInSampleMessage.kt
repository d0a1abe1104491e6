/*
 * Supplies the fixed not-in-sample warning as a function, so the text is built when invoked.
 */
package com.amplitude

internal object SessionNotInSampleMessage : () -> String {
    override fun invoke(): String {
        return "Server rejected session as not in sample. Clearing data block."
    }
}
