/*
 * Like the bounds variant, but it also carries save flags and uses the saveLayerAlpha overload
 * that takes a flags argument.
 */
package com.amplitude

import android.graphics.Canvas

internal class SaveLayerAlphaFullBoundsLambda(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val alpha: Int,
    val flags: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(left, top, right, bottom, alpha, flags)
    }
}
