/*
 * Builds the log message for a failed event upload, computed only when invoked.
 */
package com.amplitude

internal class EventUploadErrorLambda(
    private val error: Throwable,
) : () -> String {
    fun message(): String = "Error uploading events to server: $error"

    override fun invoke(): String = message()
}
