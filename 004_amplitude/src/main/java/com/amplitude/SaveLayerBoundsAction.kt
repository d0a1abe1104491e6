/*
 * Canvas action that holds the arguments for a saveLayer call over fixed edges and replays it on
 * whichever canvas it is later invoked with.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint

private class SaveLayerBoundsAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val paint: Paint,
    private val alpha: Int,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(left, top, right, bottom, paint, alpha)
    }
}
