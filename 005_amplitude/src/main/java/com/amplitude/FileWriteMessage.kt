package com.amplitude

/**
 * Message emitted prior to writing data to the current event file.
 */
internal class FileWriteMessage(private val fileName: String, private val currentFileUri: String, private val data: List<*>) : () -> String {
    private fun message(): String {
        // Only the element count is logged, not the data itself.
        return "Writing data to file: $fileName, currentFileUri=$currentFileUri, dataSize=${data.size}"
    }

    override fun invoke(): String {
        return message()
    }

}
