/*
 * Clips a canvas to the integer rectangle whose left, top, right and bottom edges were fixed at
 * construction.
 */
package com.amplitude

import android.graphics.Canvas

internal class IntRectClipper(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(left, top, right, bottom)
    }
}
