package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

// Opens a canvas layer over the given bounds with the given paint.
internal class SaveLayerLambda(
    val bounds: RectF,
    val paint: Paint,
) : Function1<Canvas, Unit> {
    /**
     * The layer stays open until the caller restores the canvas.
     */
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(bounds, paint)
    }
}
