/*
 * Supplies a message for a failed event upload, embedding the cause's string form.
 */
package com.amplitude

internal class UploadErrorLambda (val cause: Throwable) : () -> String {
    val uploadErrorMessage get() = "Error uploading events to server: $cause"
    override fun invoke() = uploadErrorMessage
}
