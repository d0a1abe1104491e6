/*
 * Builds the blocked-upload log text, reading the owner's pendingData at call time.
 */
package com.amplitude

internal class PendingUploadMessage(private val owner: ReplayUploader) : () -> String {
  override fun invoke(): String {
    return "Upload already in progress. Waiting for pending upload to complete. uri=${owner.pendingData}"
  }
}
