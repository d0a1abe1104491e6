/*
 * A lazy debug message for a file write, reporting the path, the current file URI and only the
 * data's element count.
 */
package com.amplitude

class FileWriteLog(
    private val filePath: String,
    private val currentFileUri: String?,
    private val data: List<*>,
) : () -> String {
    override fun invoke(): String = buildMessage()

    fun buildMessage(): String {
        return "Writing data to file: $filePath, currentFileUri=$currentFileUri, dataSize=${data.size}"
    }
}
