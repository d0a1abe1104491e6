/*
 * Clips a canvas to float bounds, combined with the current clip by the given region operation.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.Region

internal class ClipRectFRegionAction(
    private val bounds: RectF,
    private val op: Region.Op,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // The Boolean result of clipRect is ignored.
        canvas.clipRect(bounds, op)
    }
}
