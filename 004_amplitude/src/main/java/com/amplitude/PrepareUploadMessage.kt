/*
 * Builds, only when invoked, a log line listing the upload uris and active uri.
 */
package com.amplitude

internal class PrepareUploadMessage(private val uris: ArrayList<*>, private val activeUri: String?) : () -> String {
  override fun invoke(): String {
    return "Preparing data blocks for upload uris=$uris activeUri=$activeUri"
  }
}
