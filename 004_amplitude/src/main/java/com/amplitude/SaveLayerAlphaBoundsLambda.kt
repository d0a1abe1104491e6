/*
 * Captures bounds and an alpha so that the matching Canvas.saveLayerAlpha call can be applied
 * later to a given canvas.
 */
package com.amplitude

import android.graphics.Canvas

internal class SaveLayerAlphaBoundsLambda(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val alpha: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(left, top, right, bottom, alpha)
    }
}
