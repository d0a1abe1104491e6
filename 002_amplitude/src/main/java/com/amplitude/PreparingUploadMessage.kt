/*
 * Builds, only when invoked, a log line listing the block URIs to upload and the active URI.
 */
package com.amplitude

internal class PreparingUploadMessage(
    private val blockUris: ArrayList<Any?>,
    private val uris: String,
) : () -> String {
    fun buildUploadMessage() = "Preparing data blocks for upload uris=$blockUris activeUri=$uris"

    override fun invoke() = buildUploadMessage()
}
