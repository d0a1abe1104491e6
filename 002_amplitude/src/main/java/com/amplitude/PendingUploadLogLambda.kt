/*
 * Supplies a message, built on each invoke, that an upload is still pending, with its current uri.
 */
package com.amplitude

internal class PendingUploadLogLambda (val upload: ContinuationUtils) : () -> String {
    val pendingUploadMessage: String
        get() {
            return "Upload already in progress. Waiting for pending upload to complete. uri=${upload.pending}"
        }

    override fun invoke(): String {
        return pendingUploadMessage
    }
}
