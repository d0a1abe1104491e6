/*
 * Converts an Android ARGB color int into a CSS color string.
 */
package com.amplitude

import android.graphics.Color

@Suppress("SpellCheckingInspection")
object ColorUtils {
    fun toCssColor(
        color: Int,
    ): String {
        val alpha = Color.alpha(color)
        // Alpha 0 gives transparent and 255 gives six-digit hex of the RGB bits (0xFF336699
        // becomes #336699). Otherwise rgba uses alpha/255, so alpha 128 gives about 0.502.
        return if (alpha == 0) {
            "transparent"
        } else if (alpha == 255) {
            "#${String.format("%06X", 0xffffff and color)}"
        } else {
            "rgba(${Color.red(color)}, ${Color.green(color)}, ${Color.blue(color)}, ${alpha / 255.0f})"
        }
    }
}
