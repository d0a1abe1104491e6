package com.amplitude

/**
 * Supplies the constant upload-throttled reason text, built only when invoked.
 */
internal object UploadSkipReason : () -> String {
  override fun invoke(): String {
    return "Upload throttled"
  }
}
