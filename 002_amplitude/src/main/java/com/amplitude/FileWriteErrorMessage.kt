package com.amplitude

/**
 * Error message for file write exceptions.
 */
internal class FileWriteErrorMessage(private val error: Throwable) : () -> String {
    /**
     * A null exception message is printed as "null".
     */
    override fun invoke(): String = "Error writing to file: ${error.message}"
}
