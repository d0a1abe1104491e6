/*
 * Replays a deprecated Canvas.saveLayer call with float bounds, paint and a final int argument.
 * This opens an offscreen layer until the matching restore.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint

internal class SaveLayerFloatsFlagsCommand(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val paint: Paint,
    private val alpha: Int,
) : (Canvas) -> Unit {
    @Suppress("DEPRECATION")
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(left, top, right, bottom, paint, alpha)
    }
}
