/*
 * Clips a canvas to float coordinates fixed at construction, and Canvas.clipRect intersects them
 * with the current clip.
 */
package com.amplitude

import android.graphics.Canvas

internal class FloatRectClipAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(left, top, right, bottom)
    }
}
