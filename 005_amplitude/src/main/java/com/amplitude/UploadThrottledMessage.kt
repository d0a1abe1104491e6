/*
 * Supplies a fixed log text reported when an upload is throttled.
 */
package com.amplitude

internal object UploadThrottledMessage : () -> String {
    override fun invoke(): String {
        return "Upload throttled"
    }
}
