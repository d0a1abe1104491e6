/*
 * Holds a layer's bounds and paint so the layer can be saved onto a canvas later. Each call pushes
 * a layer, and a later canvas restore must pop it.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint

class SaveLayerAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val paint: Paint,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(
            left,
            top,
            right,
            bottom,
            paint,
        )
    }
}
