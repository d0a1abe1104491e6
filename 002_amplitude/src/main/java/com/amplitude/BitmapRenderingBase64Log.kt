/*
 * Builds, only when invoked, a log line naming the bitmap type being converted to base64.
 */
package com.amplitude

internal class BitmapRenderingBase64Log(
    private val bitmapType: Any?,
) : () -> String {
    fun buildBase64Message() = "AndroidViewBitmapRendering: Getting base64 for bitmap rendering, viewType: $bitmapType"

    override fun invoke() = buildBase64Message()
}
