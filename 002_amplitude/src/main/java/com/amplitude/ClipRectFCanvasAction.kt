/*
 * Applies a stored float RectF clip with its region operation to any Canvas it receives.
 */
package com.amplitude

import android.graphics.Canvas
import android.graphics.Region
import android.graphics.RectF

internal class ClipRectFCanvasAction(private val rect: RectF, private val op: Region.Op) : (Canvas) -> Unit {

    override fun invoke(canvas: Canvas) {
        canvas.clipRect(rect, op)
    }
}
