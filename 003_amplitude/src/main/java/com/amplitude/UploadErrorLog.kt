/*
 * Builds a lazy log message that includes the upload throwable.
 */
package com.amplitude

internal class UploadErrorLog(
    private val throwable: Throwable
) : () -> String {
    override fun invoke(): String =
        "Error uploading events to server: $throwable"
}
