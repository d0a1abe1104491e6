/*
 * Packages a Canvas.saveLayerAlpha call with fixed edges and alpha as a function value, applied to
 * whichever Canvas it is invoked with.
 */
package com.amplitude

import android.graphics.Canvas

private class SaveLayerRectBlock(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val alpha: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(
            left,
            top,
            right,
            bottom,
            alpha,
        )
    }
}
