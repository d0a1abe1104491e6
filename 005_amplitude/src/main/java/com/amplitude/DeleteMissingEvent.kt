/*
 * Builds, when invoked, a log message saying no stored data was found for the block being cleared.
 */
package com.amplitude

internal class DeleteMissingEvent(private val blockKey: String) : () -> String {
    override fun invoke() = clearMissingBlockMessage()

    private fun clearMissingBlockMessage() = "Clear data block - Unable to locate stored data for $blockKey"
}
