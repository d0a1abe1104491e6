package com.amplitude

import android.graphics.Canvas
import android.graphics.Region

/**
 * Canvas action that clips with rectangle bounds and operation.
 */
internal class ClipRectWithOpAction(
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val op: Region.Op,
) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        // Combines the current clip with these float bounds using the given region operation,
        // which can widen or subtract from the clip.
        canvas.clipRect(left, top, right, bottom, op)
    }
}
