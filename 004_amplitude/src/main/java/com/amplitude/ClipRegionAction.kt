package com.amplitude

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region

/**
 * Canvas action that clips with rectangle bounds and a region operation.
 */
internal class ClipRegionAction(
    private val bounds: Rect,
    private val op: Region.Op,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // Combines the current clip with the integer bounds using the given region operation.
        canvas.clipRect(bounds, op)
    }
}
