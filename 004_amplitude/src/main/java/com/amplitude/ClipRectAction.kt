package com.amplitude

import android.graphics.Canvas

/**
 * Canvas action that clips to a rectangle bounds.
 */
internal class ClipRectAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
) : (Canvas) -> Unit {
    /**
     * Intersects the current clip with this rectangle; the clip stays reduced until the canvas is
     * restored.
     */
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(left, top, right, bottom)
    }
}
