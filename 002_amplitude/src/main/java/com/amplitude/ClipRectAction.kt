/*
 * Clips any canvas it is invoked on to the rectangle held since construction.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class ClipRectAction(private val rect: RectF) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(rect)
    }
}
