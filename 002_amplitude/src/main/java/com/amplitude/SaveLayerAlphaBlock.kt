package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF

/** Saves a layer with the given bounds and alpha. */
private class SaveLayerAlphaBlock(
    val bounds: RectF,
    val alpha: Int,
) : (Canvas) -> Unit {
    /**
     * Each call pushes one save level onto the canvas, so a matching restore must follow.
     */
    override fun invoke(canvas: Canvas) {
        canvas.saveLayerAlpha(
            bounds,
            alpha,
        )
    }
}
