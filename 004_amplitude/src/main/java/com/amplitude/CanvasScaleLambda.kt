/*
 * Scales each Canvas it is invoked with by fixed horizontal and vertical factors.
 */
package com.amplitude

import android.graphics.Canvas

internal class CanvasScaleLambda(
    private val scaleX: Float,
    private val scaleY: Float,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.scale(scaleX, scaleY)
    }
}
