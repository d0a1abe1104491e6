/*
 * Builds on demand the log text for a failed clear of a data block, naming that block.
 */
package com.amplitude

class ClearDataBlockErrorMessage(private val blockName: String) : () -> String {
    fun clearErrorMessage(): String {
        return "Clear data block - Unable to locate stored data for $blockName"
    }

    override fun invoke(): String {
        return clearErrorMessage()
    }
}
