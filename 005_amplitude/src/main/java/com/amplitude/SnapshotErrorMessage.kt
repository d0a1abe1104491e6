/*
 * Builds log text for a failed snapshot, embedding the throwable's toString.
 */
package com.amplitude

class SnapshotErrorMessage(
    private val error: Throwable,
) : () -> String {
    override fun invoke(): String = message()

    private fun message(): String = "Error processing snapshot: $error"
}
