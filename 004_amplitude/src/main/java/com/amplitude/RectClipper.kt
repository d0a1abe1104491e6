/*
 * Clips a canvas to the Rect held by this object each time it is invoked.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect

internal class RectClipper(private val clipBounds: Rect) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(clipBounds)
    }
}
