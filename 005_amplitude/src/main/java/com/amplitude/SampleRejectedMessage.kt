/*
 * Supplies a constant message about a server sample rejection when invoked.
 */
package com.amplitude

internal object SampleRejectedMessage : () -> Any? {
    override fun invoke(): Any = "Server rejected session as not in sample. Clearing data block."
}
