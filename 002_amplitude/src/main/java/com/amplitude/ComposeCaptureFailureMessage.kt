/*
 * Singleton that yields fixed log text when encoding a Compose capture fails.
 */
package com.amplitude

internal object ComposeCaptureFailureMessage : () -> String {
    override fun invoke(): String = "ComposeCaptureBitmapRendering: failed to encode capture"
}
