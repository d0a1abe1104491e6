/*
 * Bundles the density, layout direction, canvas and size for one drawing pass in mutable fields.
 * Equality and hashing compare all four fields by value, so separately built instances with the
 * same values match.
 */
package com.amplitude

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class DrawParams(
    var density: Density,
    var layoutDirection: LayoutDirection,
    var canvas: Canvas,
    var size: Size,
) {
    override fun toString(): String =
        "DrawParams(density=$density, layoutDirection=$layoutDirection, canvas=$canvas, size=$size)"

    /**
     * Folds the four field hashes together with the multiplier 31, in declaration order. These are
     * the same fields equals checks, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + layoutDirection.hashCode()
        result = 31 * result + canvas.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawParams) return false // includes null check

        if (density != other.density) return false
        if (layoutDirection != other.layoutDirection) return false
        if (canvas != other.canvas) return false
        if (size != other.size) return false

        return true
    }
}
