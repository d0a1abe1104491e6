/*
 * Describes a file write by name, current URI and item count; the items themselves are not
 * printed.
 */
package com.amplitude

internal class FileWriteLog(
    private val fileName: String,
    private val currentFileUri: String,
    private val data: List<Any>,
) : () -> String {
    override fun invoke(): String {
        val message = "Writing data to file: $fileName, currentFileUri=$currentFileUri, dataSize=${data.size}"
        return message
    }
}
