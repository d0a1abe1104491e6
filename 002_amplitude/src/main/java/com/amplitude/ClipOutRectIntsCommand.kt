/*
 * Stores integer bounds and, when invoked with a canvas, subtracts that rectangle from its clip.
 */
package com.amplitude

import android.graphics.Canvas

internal class ClipOutRectIntsCommand(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) : Function1<Canvas, Unit> {
    override fun invoke(canvas: Canvas) {
        canvas.clipOutRect(left, top, right, bottom)
    }
}
