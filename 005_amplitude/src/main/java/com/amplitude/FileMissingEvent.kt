/*
 * Builds, when invoked, a log message saying no stored data was found while sizing the given
 * block.
 */
package com.amplitude

internal class FileMissingEvent(private val blockKey: String) : () -> String {
    override fun invoke() = blockSizeMessage()

    private fun blockSizeMessage() = "Get data block size - Unable to locate stored data for $blockKey"
}
