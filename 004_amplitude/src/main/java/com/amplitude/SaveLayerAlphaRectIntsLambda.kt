/*
 * Applies the rectangle-based saveLayerAlpha overload with flags. The RectF is held by reference,
 * so later edits change the bounds.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class SaveLayerAlphaRectIntsLambda(
    val rect: RectF,
    val alpha: Int,
    val flags: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(rect, alpha, flags)
    }
}
