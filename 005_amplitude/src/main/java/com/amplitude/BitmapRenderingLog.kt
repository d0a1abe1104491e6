/*
 * Builds a lazily evaluated debug message naming the view mask state being rendered.
 */
package com.amplitude

internal class BitmapRenderingLog(val viewType: ViewMaskState) : () -> String {
    override fun invoke(): String =
        "AndroidViewBitmapRendering: " + "Getting base64 for bitmap rendering, " + "viewType: $viewType"
}
