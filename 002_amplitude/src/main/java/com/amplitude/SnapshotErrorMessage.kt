/*
 * Builds a message from the throwable's toString, its class name plus any message.
 */
package com.amplitude

internal class SnapshotErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Error processing snapshot: $error"
}
