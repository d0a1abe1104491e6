/*
 * A deferred upload of one URI, run by a suspending invoke on the uploader's upload state.
 */
package com.amplitude

internal class UploadTask(private val uploader: UploadManager, private val uri: String) {
    suspend operator fun invoke() {
        uploader.uploadState.upload(uri)
    }
}
