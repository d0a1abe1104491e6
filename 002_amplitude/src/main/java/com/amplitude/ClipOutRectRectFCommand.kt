/*
 * Holds a float rectangle and, when invoked, subtracts it from the canvas clip.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

// Define draw commands
internal class ClipOutRectRectFCommand(private val clipRect: RectF) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.clipOutRect(clipRect)
    }
}
