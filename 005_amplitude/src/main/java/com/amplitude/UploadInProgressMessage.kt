/*
 * Supplies a log text noting an upload in progress, with the uploader's pending blocks.
 */
package com.amplitude

internal class UploadInProgressMessage(val uploader: UploadManager) : () -> String {
    override fun invoke(): String {
        return "Upload already in progress. Waiting for pending upload to complete. uri=${uploader.pendingBlocks}"
    }
}
