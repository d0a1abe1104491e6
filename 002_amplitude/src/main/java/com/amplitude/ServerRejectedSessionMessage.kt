/*
 * Fixed log text for a session the server declared outside the sample.
 */
package com.amplitude

internal object ServerRejectedSessionMessage : () -> String {
    override fun invoke(): String {
        return "Server rejected session as not in sample. Clearing data block."
    }
}
