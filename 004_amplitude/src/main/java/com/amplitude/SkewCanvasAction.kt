/*
 * Canvas action that applies a fixed x and y skew to any canvas passed in.
 */
package com.amplitude

import android.graphics.Canvas

internal class SkewCanvasAction(private val skewX: Float, private val skewY: Float) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.skew(skewX, skewY)
    }
}
