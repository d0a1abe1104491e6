/*
 * Builds on demand the log text for a failed data block size lookup, naming the given block.
 */
package com.amplitude

class BlockSizeErrorMessage(private val blockName: String) : () -> String {
    fun blockSizeErrorMessage(): String {
        return "Get data block size - Unable to locate stored data for $blockName"
    }

    override fun invoke(): String {
        return blockSizeErrorMessage()
    }
}
