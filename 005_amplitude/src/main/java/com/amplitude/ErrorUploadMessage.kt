/*
 * Supplies, when invoked, a log text for a failed event upload.
 */
package com.amplitude

internal class ErrorUploadMessage(val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error uploading events to server: $error"
    }
}
