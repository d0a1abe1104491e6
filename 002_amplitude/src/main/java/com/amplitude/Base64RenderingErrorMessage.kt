/*
 * Supplies the fixed log text for a failed bitmap base64 conversion.
 */
package com.amplitude

internal object Base64RenderingErrorMessage : () -> String {
    override fun invoke(): String = "AndroidViewBitmapRendering: Error getting base64 for bitmap rendering"
}
