/*
 * Passes the given message straight to the uploader's storage for saving.
 */
package com.amplitude

internal fun emptyDataBlock(owner: ReplayUploader, message: String) {
  owner.storage.store(message)
}
