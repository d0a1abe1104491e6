/*
 * Converts an ARGB color int to CSS. Alpha 0 gives "transparent", opaque colors give six-digit
 * hex, and any other alpha gives rgba with alpha scaled to 0..1.
 */
package com.amplitude

import android.graphics.Color

object ColorFormatter {
    fun toCssColor(color: Int): String {
        val alpha = Color.alpha(color)
        return when (alpha) {
            0 -> {
                "transparent"
            }

            0xFF -> {
                // The mask drops the alpha byte, so 0xFF336699 gives #336699.
                val hex = "#%06X".format(color and 0x00FFFFFF)
                hex
            }

            else -> {
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                val alphaPercent = alpha / 255f
                "rgba($red, $green, $blue, $alphaPercent)"
            }
        }
    }
}
