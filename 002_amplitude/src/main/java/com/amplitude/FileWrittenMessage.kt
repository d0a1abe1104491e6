/*
 * Builds a message with the file's path and length, read only when invoked.
 */
package com.amplitude

import java.io.File

internal class FileWrittenMessage(
    private val file: File
) : () -> String {
    override fun invoke(): String = "Wrote to file: ${file.path} size=${file.length()}"
}
