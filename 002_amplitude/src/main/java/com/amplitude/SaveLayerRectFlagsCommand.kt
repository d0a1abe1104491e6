/*
 * Replays a deprecated Canvas.saveLayer call with rectangle bounds, paint and save flags. This
 * opens an offscreen layer until the matching restore.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

internal class SaveLayerRectFlagsCommand(
    private val bounds: RectF,
    private val paint: Paint,
    private val saveFlags: Int,
) : (Canvas) -> Unit {
    @Suppress("DEPRECATION")
    override fun invoke(canvas: Canvas) {
        canvas.saveLayer(bounds, paint, saveFlags)
    }
}
