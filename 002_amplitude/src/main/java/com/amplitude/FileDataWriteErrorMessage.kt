package com.amplitude

/**
 * Error message for file data write exceptions.
 */
internal class FileDataWriteErrorMessage(private val error: Throwable) : () -> String {
    /**
     * A null exception message is printed as "null".
     */
    override fun invoke(): String = "Error writing data to file: ${error.message}"
}
