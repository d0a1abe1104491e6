/*
 * Clips a canvas to integer coordinates fixed at construction, intersected with the canvas's
 * current clip.
 */
package com.amplitude

import android.graphics.Canvas

internal class IntRectClipAction(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.clipRect(left, top, right, bottom)
    }
}
