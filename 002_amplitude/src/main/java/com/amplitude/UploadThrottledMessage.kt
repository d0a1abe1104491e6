/*
 * Singleton that yields fixed log text when an upload is throttled.
 */
package com.amplitude

internal object UploadThrottledMessage : () -> String {
    override fun invoke(): String = "Upload throttled"
}
