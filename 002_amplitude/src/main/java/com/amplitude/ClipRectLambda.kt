/*
 * Clips a given canvas to the rectangle held at construction.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect

internal class ClipRectLambda (val clipRect: Rect) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(clipRect)
    }
}
