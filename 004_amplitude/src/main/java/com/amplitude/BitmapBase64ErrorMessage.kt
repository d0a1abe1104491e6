/*
 * Returns a fixed bitmap base64 error text each time it is invoked.
 */
package com.amplitude

internal object BitmapBase64ErrorMessage : () -> String {
    override fun invoke(): String {
        return "AndroidViewBitmapRendering: Error getting base64 for bitmap rendering"
    }
}
