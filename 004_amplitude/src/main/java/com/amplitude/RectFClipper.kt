/*
 * Clips a canvas to the float rectangle held by this object on each invocation.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class RectFClipper(private val clipBounds: RectF) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(clipBounds)
    }
}
