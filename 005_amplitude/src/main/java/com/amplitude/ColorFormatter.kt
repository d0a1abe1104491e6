package com.amplitude

import android.graphics.Color

object ColorFormatter {
    // Convert an Android color (int) into a web-safe CSS color string
    fun toCssColor(color: Int): String {
        val alpha = Color.alpha(color)
        return when (alpha) {
            0 -> "transparent"
            // Opaque colors drop the alpha byte, so 0xFF336699 becomes #336699.
            255 -> String.format("#%06X", color and 0xFFFFFF)
            else -> {
                // Partial alpha becomes a fraction, so 128 gives about 0.502.
                val r = Color.red(color)
                val g = Color.green(color)
                val b = Color.blue(color)
                "rgba($r, $g, $b, ${alpha.toFloat() / 255.0f})"
            }
        }
    }
}
