/*
 * Builds, only when invoked, a log line naming a data block file whose stored data was not found.
 */
package com.amplitude

internal class ReadBlockMissingDataMessage(
    private val filePath: String,
) : () -> String {
    fun buildMissingDataMessage() = "Read data block - Unable to locate stored data for $filePath"

    override fun invoke() = buildMissingDataMessage()
}
