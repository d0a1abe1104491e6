/*
 * Applies a fixed skew, concatenated onto the Canvas's current matrix, each time it is invoked.
 */
package com.amplitude

import android.graphics.Canvas

internal class SkewAction(
    private val skewX: Float,
    private val skewY: Float
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.skew(skewX, skewY)
    }
}
