/*
 * Applies saveLayerAlpha with a stored rectangle and alpha. Edits to the shared RectF before
 * invoke change the layer bounds.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

internal class SaveLayerAlphaRectLambda(
    val rect: RectF,
    val alpha: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(rect, alpha)
    }
}
