/*
 * Canvas action that replays a saveLayer call using a stored RectF, paint and integer argument.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

private class SaveLayerRectAction(
    private val bounds: RectF,
    private val paint: Paint,
    private val alpha: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(bounds, paint, alpha)
    }
}
