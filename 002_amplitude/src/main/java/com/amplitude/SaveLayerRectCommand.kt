/*
 * Canvas command that starts an offscreen layer over the given bounds, composited with the paint
 * when it is restored.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

internal class SaveLayerRectCommand(
    private val bounds: RectF,
    private val paint: Paint,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(bounds, paint)
    }
}
